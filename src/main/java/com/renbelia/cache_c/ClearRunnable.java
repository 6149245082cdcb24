/*
 * Frees all storage on a worker thread on behalf of the service.
 */
package com.renbelia.cache_c;

import android.os.Looper;

class ClearRunnable implements Runnable {
    final CacheCService service;
    private final boolean finishAfter;
    
    ClearRunnable(CacheCService service, boolean finishAfter) {
        this.service = service;
        this.finishAfter = finishAfter;
    }
    
    public void run() {
        try {
            // Looper.prepare throws if this thread already has a Looper, and the catch below then
            // ends the run before any clearing.
            Looper.prepare();
            CacheCActivity.freeAllStorage(this.service);
            // When finishAfter is false, message 0x100000 makes ClearHandler stop the service and
            // announce completion.
            if (!this.finishAfter)
            	this.service.serviceHandler.sendEmptyMessage(0x100000);
        } catch (Exception e) {
        }
    }
}
