/*
 * Marks the refresh as user-requested on the activity, then reloads the package queue; the flag is
 * set first so it is already in place when loading starts.
 */
package com.renbelia.cache_c;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
	final CacheCActivity activity;

	 RefreshClickListener(CacheCActivity a) {
        activity = a;
	}
	
	@Override
	public void onClick(View v) {
        activity.refreshRequested = true;
        activity.loadPackageQueue();
	}
}
