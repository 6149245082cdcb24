package com.renbelia.cache_c;

import android.os.Looper;

class ScanRunnable implements Runnable {
    final CacheCService service;
    private final boolean finishAfter;
    
    ScanRunnable(CacheCService paramCacheCService, boolean paramBoolean) {
        this.service = paramCacheCService;
        this.finishAfter = paramBoolean;
    }
    
    public void run() {
        try {
            // Looper.prepare lets code on this worker thread create handlers or toasts without
            // throwing.
            Looper.prepare();
            long l = CacheCActivity.totalCacheSize(this.service);
            if (this.finishAfter) {
                this.service.handleDelay(l);
            } else {
                // When not finishing, the process exits if the activity is disabled in
                // preferences.
                this.service.startedByAlarm = false;
                if (!PrefsActivity.isActivityEnabled(this.service))
                    System.exit(0);
            }
        } catch (Exception e) {
        }
    }
}
