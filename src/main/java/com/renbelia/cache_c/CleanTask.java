/*
 * Runs storage cleaning as a background task behind a modal progress dialog: onPreExecute shows
 * the dialog on the UI thread, doInBackground stops the scan and frees storage, and onPostExecute
 * dismisses the dialog and posts message 0x10000a to the activity's uiHandler.
 */
package com.renbelia.cache_c;

import android.app.ProgressDialog;
import android.os.AsyncTask;

class CleanTask extends AsyncTask<Void, Integer, Long> {
	private ProgressDialog progressDialog;
	final CacheCActivity activity;

	CleanTask(CacheCActivity a) {
		    activity = a;
	}

    @Override
    protected Long doInBackground(Void... params) {
    	// Stops a running scan, then frees storage, both off the UI thread; the result is always 0.
    	activity.cancelScan();
    	CacheCActivity.freeAllStorage(activity);
        return 0L;
    }
    
    protected void onPostExecute(Long result) {
        // Any exception while dismissing is swallowed, so the message below is still sent.
        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            } 
        } catch (Exception e) {
            ;
        }
        activity.uiHandler.sendEmptyMessage(0x10000a);
    }
    
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(activity, activity.getString(R.string.cleaning_title), activity.getString(R.string.cleaning_txt));
    }
 }
