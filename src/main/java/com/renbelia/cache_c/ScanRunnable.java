/*
 * Measures the total cache size on a worker thread for the service. With finishAfter true the size
 * goes to handleCacheSize; otherwise startedByAlarm is cleared and the process exits when the
 * activity is disabled in preferences.
 */
package com.renbelia.cache_c;

import android.os.Looper;

class ScanRunnable implements Runnable {
    final CacheCService service;
    private final boolean finishAfter;
    
    ScanRunnable(CacheCService service, boolean finishAfter) {
        this.service = service;
        this.finishAfter = finishAfter;
    }
    
    public void run() {
        try {
            // Throws if this thread already has a Looper, and the catch then ends the run without
            // scanning.
            Looper.prepare();
            long cacheSize = CacheCActivity.totalCacheSize(this.service);
            if (this.finishAfter) {
                this.service.handleCacheSize(cacheSize);
            } else {
                this.service.startedByAlarm = false;
                if (!PrefsActivity.isActivityEnabled(this.service))
                    System.exit(0);
            }
        } catch (Exception e) {
        }
    }
}
