/*
 * Applies a sort choice made in a dialog. The clicked index is sent as SORT_TYPE in message
 * 1048577 to the activity's uiHandler, and the dialog closes. The index is then saved whatever the
 * save-sort preference says.
 */
package com.renbelia.cache_c;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;

class SortDialogClickListener implements DialogInterface.OnClickListener {
	final CacheCActivity activity;
	SortDialogClickListener(CacheCActivity activity){
		this.activity = activity;
	}
	public void onClick(DialogInterface dialog, int which) {
		Message msg = activity.uiHandler.obtainMessage(1048577);		
		Bundle b = new Bundle();
		b.putInt("SORT_TYPE", which);
		msg.setData(b);
		msg.sendToTarget();
		dialog.dismiss();
		PrefsActivity.setSortType(activity,which);
	}
}
