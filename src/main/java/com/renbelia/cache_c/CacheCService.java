/*
 * A background service that turns start intents into work on new threads. Each intent action
 * selects either a cache scan (ScanRunnable) or a cache clear (ClearRunnable). handleCacheSize
 * ends a scan by starting a clear when cache was found. While the service exists it stays in the
 * foreground. The methods for this are looked up by reflection in onCreate:
 * startForeground/stopForeground when both exist, otherwise setForeground. startForegroundCompat
 * and stopForegroundCompat then share the Method fields and the reused argument arrays.
 */
package com.renbelia.cache_c;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.Method;

public class CacheCService extends Service { 
  
	/**
	 * These are the parameter types for the reflective lookups; they must match the Service method
	 * signatures exactly.
	 */
	private static final Class[] startForegroundSignature = new Class[] {
        int.class, Notification.class};
	private static final Class[] stopForegroundSignature = new Class[] {
        boolean.class};
	private static final Class[] setForegroundSignature = new Class[] {
		boolean.class};
	private Method startForegroundMethod;
	private Method stopForegroundMethod;
	private Method setForegroundMethod;
	/**
	 * These argument arrays are filled and reused on every reflective call instead of being
	 * allocated each time.
	 */
	private Object[] startForegroundArgs = new Object[2];
	private Object[] stopForegroundArgs = new Object[1];
	private Object[] setForegroundArgs = new Object[1];
	
	
	/**
	 * Only the ACTION_STARTWIDGET_BY_ALARM action sets this to true.
	 */
	boolean startedByAlarm;
	
	static public void stopCacheService(Context c){
		c.stopService(new Intent(c,CacheCService.class));
	}
	/**
	 * onStart dispatches on the action set here.
	 */
	static public void startCacheService(Context c, String action){
		Intent i = new Intent(c,CacheCService.class);
		i.setAction(action);
		c.startService(i);
	}
	
	
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is used only through startService.
		return null;
	}
	private BroadcastReceiver receiver;


	public void onCreate(){
		super.onCreate();

		 try {
			 // Both methods are looked up together, so if either is missing, both fields are
			 // cleared and start and stop both fall back to setForeground.
			 startForegroundMethod = getClass().getMethod("startForeground", startForegroundSignature);
			 stopForegroundMethod = getClass().getMethod("stopForeground", stopForegroundSignature);
			 
		 } catch (NoSuchMethodException e) {
			 stopForegroundMethod = null;
			 startForegroundMethod = null;
		 }
		 try {  	 	      
			 setForegroundMethod = getClass().getMethod("setForeground", setForegroundSignature);
		 } catch (NoSuchMethodException e) {
		 }
       
		 // The service enters the foreground once when it is created and leaves it in onDestroy.
		 startForegroundCompat();
	}
	
	public void onDestroy(){
		super.onDestroy();
		if (receiver!=null)
	    unregisterReceiver(receiver);
		stopForegroundCompat();
	}
	
	public void onStart(Intent intent, int startId){
		
		super.onStart(intent, startId);
		// A null intent, or one without an action, starts no work.
		if (intent!=null && intent.getAction()!=null){
			Log.d("CacheCService",intent.getAction());
			// ClearAllCache clears only when an auto-clean interval above zero is saved, while
			// BACKGROUND_CLEAR always clears. The alarm threshold action scans with checkAutoTime
			// true, and the two widget actions scan with it false.
			if (intent.getAction().equals("ClearAllCache") ){
				if (PrefsActivity.getAutoTime(CacheCService.this)>0)
					startClearTask(false);
			}else if (intent.getAction().equals("com.renbelia.cache_c.BACKGROUND_CLEAR") ){
				startClearTask(false);
			}else if (intent.getAction().equals("AlarmThresholdCheck") ){
				startThresholdCheck(true);
			}else if (intent.getAction().equals("com.renbelia.cache_c.ACTION_STARTWIDGETSERVICE") ){
				startThresholdCheck(false);
			}else if (intent.getAction().equals("com.renbelia.cache_c.ACTION_STARTWIDGET_BY_ALARM") ){
				startedByAlarm = true;
				startThresholdCheck(false);
			}
		}
	}
	final Handler serviceHandler = new ClearHandler(this);

	


	void startForegroundCompat() {
	    if (startForegroundMethod != null) {
	    	// An empty Notification is posted under id 1 when the service goes to the foreground.
	    	Notification notification = new Notification();
	        startForegroundArgs[0] = Integer.valueOf(1);
	        startForegroundArgs[1] = notification;
	        try {
	        	startForegroundMethod.invoke(this, startForegroundArgs);
	        } catch (Exception e) {
	        }
	        return;
	    }else {
	    	// Fall back on the old API.
	    	setForegroundArgs[0] = Boolean.TRUE;
	    	// If setForeground was not found either, invoke is called on null; the resulting
	    	// exception is caught and printed.
	    	try {
	    		setForegroundMethod.invoke(CacheCService.this, setForegroundArgs);
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    }
	    
	}
	
	void startThresholdCheck(boolean checkAutoTime){

		// Each call starts its own thread, so calls made close together run their scans at the
		// same time.
		new Thread(null, new ScanRunnable(this, checkAutoTime), "DoJob").start();
	
		
	    
	}
	/**
	 * Ends a threshold check with the scanned cache total: a total above zero is cleared as
	 * ClearAllCache clears, and a total of zero clears nothing.
	 */
	void handleCacheSize(long cacheSize){
		if (cacheSize > 0L)
			startClearTask(false);
	}
	private void startClearTask(boolean checkAutoTime){
		new Thread(null, new ClearRunnable(this, checkAutoTime), "DoJob").start();
	}
	void stopForegroundCompat() {
		// If we have the new stopForeground API, then use it.
	    if (stopForegroundMethod != null) {
	        // Passing TRUE also removes the foreground notification.
	        stopForegroundArgs[0] = Boolean.TRUE;
	        try {
	        	stopForegroundMethod.invoke(this, stopForegroundArgs);
	        } catch (Exception e) {
	        }
	        
	    }else {
	    	setForegroundArgs[0] = Boolean.FALSE;
	    	try {
	    		setForegroundMethod.invoke(CacheCService.this, setForegroundArgs);
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    }
	}
	
}
