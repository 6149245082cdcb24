/*
 * Turns package broadcasts into messages for the activity's uiHandler, so the work runs on that
 * handler's thread. Install and removal events carry the package name in a bundle under
 * "PackageName" with codes 0x100005 and 0x100006. The service's "ClearAllCacheByServiceDone"
 * broadcast becomes an empty 0x100009 message, and other actions are ignored.
 */
package com.renbelia.cache_c;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

class PackageEventReceiver extends BroadcastReceiver {
	final CacheCActivity activity;

	PackageEventReceiver(CacheCActivity a) {
		activity = a;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Message message;
		Bundle data;
		String packageName;

		if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
			// For a data URI "package:com.example", the scheme-specific part is the bare name
			// "com.example".
			packageName = intent.getData().getEncodedSchemeSpecificPart();
			message = activity.uiHandler.obtainMessage(0x100005);
			data = new Bundle();
			data.putString("PackageName", packageName);
			message.setData(data);
			message.sendToTarget();
		} 
		else if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
			packageName = intent.getData().getEncodedSchemeSpecificPart();
			message = activity.uiHandler.obtainMessage(0x100006);
			data = new Bundle();
			data.putString("PackageName", packageName);
			message.setData(data);
			message.sendToTarget();
		}
		else if (intent.getAction().equals("ClearAllCacheByServiceDone")) {
        	activity.uiHandler.sendEmptyMessage(0x100009);
		}
	}
}
