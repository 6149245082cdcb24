/*
 * Signals freeAllStorage that a request finished by setting the shared removeDone, whatever the
 * outcome.
 */
package com.renbelia.cache_c;

import android.content.pm.IPackageDataObserver;

class CleanCallback extends IPackageDataObserver.Stub
{	
	@Override	
	public void onRemoveCompleted(String packageName,boolean arg1)
	{
		CacheCActivity.removeDone = true;
	}
}
