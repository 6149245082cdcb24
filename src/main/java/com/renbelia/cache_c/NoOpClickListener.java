/*
 * A dialog button listener whose click does nothing, so the dialog only closes as it normally
 * would.
 */
package com.renbelia.cache_c;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
	final ActivityMessageHandler handler;

	NoOpClickListener(ActivityMessageHandler handler){
		this.handler = handler;
	}
	public void onClick(DialogInterface dialog, int which) {
		
	}
}
