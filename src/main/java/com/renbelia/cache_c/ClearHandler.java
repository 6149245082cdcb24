/*
 * Handles the service's completion message 0x100000 on the handler's thread: stops the cache
 * service, shows a short toast and broadcasts "ClearAllCacheByServiceDone" with this app's package
 * as data, which PackageEventReceiver turns into a UI message; other codes are ignored.
 */
package com.renbelia.cache_c;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class ClearHandler extends Handler {
    final CacheCService service;
	
	ClearHandler(CacheCService s) {
		service = s;
	}
    
    public void handleMessage(Message msg) {
    	Intent intent;

    	switch (msg.what) {
    	case 0x100000:
    		CacheCService.stopCacheService(service);
            Toast.makeText(service, "\u041e\u0447\u0438\u0449\u0435\u043d\u043e \u270c", Toast.LENGTH_SHORT).show();
            intent = new Intent();
            intent.setAction("ClearAllCacheByServiceDone");
            intent.setData(Uri.parse("package:" + service.getPackageName()));
            service.sendBroadcast(intent);
    		break;
    	}
    }
}
