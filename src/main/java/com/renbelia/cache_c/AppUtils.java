/*
 * Static helpers shared across the app. They convert drawables to bitmaps, format byte counts and
 * build intents for the store page, sharing, uninstalling, app settings and launching. They also
 * write preferences, read storage figures for the data partition, and post or cancel the status
 * notification. showNotification and cancelNotification both use notification id 0 and the static
 * notificationShown flag. Because of that flag, repeated show calls post the notification only
 * once until it is cancelled.
 */
package com.renbelia.cache_c;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.Log;

import java.math.BigDecimal;
import java.util.List;

public class AppUtils {
    /**
     * This static field lives for the whole process, starts false in each new process, is set by
     * showNotification and is cleared by cancelNotification.
     */
    public static boolean notificationShown = false;
    public static Bitmap drawableToBitmap (Drawable drawable) {
        // Drawables that are not opaque get ARGB_4444 and opaque ones get RGB_565. The size comes
        // from the drawable's intrinsic dimensions, and createBitmap throws if either dimension is
        // zero or less.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_4444 : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), config);
        Canvas canvas = new Canvas(bitmap);    
        drawable.setBounds(new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()));
        drawable.draw(canvas);
        return bitmap;
    }
    public static Bitmap drawableToScaledBitmap(Drawable drawable, int width, int height) {
        Bitmap bm = drawableToBitmap(drawable);
        Bitmap scaledbm = Bitmap.createScaledBitmap(bm, width, height, true);
        return scaledbm;
    }
    public static String getStoreUrlPrefix(){
        // The prefix depends only on the StoreConfig.useAmazonStore flag; the package name is
        // appended to it by the callers.
        if (StoreConfig.useAmazonStore)
            return "http://www.amazon.com/gp/mas/dl/android/";
        else
            return "market://details?id=";
    }
    public static String formatDecimal(double n, int d) {  	
		BigDecimal b = new BigDecimal(n);
		// new BigDecimal(double) keeps the exact binary value. So 1.25 rounds half-down to "1.2",
		// but a decimal such as 0.05 is decided by its binary value rather than as an exact tie.
		return b.setScale(d, BigDecimal.ROUND_HALF_DOWN).toString();
	}
    public static String formatSize(long sizeBytes) {
		String sizeStr = "";
	
		double multiplier = 0;

		// The units are binary. For example, 3145728 bytes is shown as "3.0MB" and 1536 bytes as
		// "1.5KB". The last branch catches everything below 1 MB, so 512 bytes is shown as
		// "0.5KB".
		if (sizeBytes>=1024*1024*1024){
			multiplier = 1024*1024*1024.0;
			double fSize = sizeBytes/multiplier;
			sizeStr = formatDecimal(fSize,1) + "GB";
		}else if (sizeBytes>=1024*1024) {
			multiplier = 1024*1024.0;
			double fSize = sizeBytes/multiplier;
			sizeStr = formatDecimal(fSize,1) + "MB";
		}else if (sizeBytes<1024*1024){
				multiplier = 1024;
				double fSize = sizeBytes/multiplier;
				sizeStr = formatDecimal(fSize,1) + "KB";
		}
		return sizeStr;

	}
	public static void openStorePage(Context c){
		try{
			// Any exception, such as no app able to handle the store link, is swallowed, so the
			// call then has no visible effect.
			c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getStoreUrlPrefix()+c.getPackageName())));
		}catch(Exception e){
		}
	}
	public static void openStorePage(Context c, String pack){
		try{
			c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getStoreUrlPrefix()+pack)));
		}catch(Exception e){

		}
	}
	public static void setStringPreference(Context c, String key, String val){
	 	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
    	// commit writes synchronously on the calling thread, and its success result is ignored.
    	prefs.edit().putString(key, val).commit();
	}
	public static void shareText(Context c, String subject, String body, String packagename){
		Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        // A market search link for the package is appended directly after the body, with no
        // separator.
        share.putExtra(Intent.EXTRA_TEXT, body + "http://market.android.com/search?q=pname:"+packagename);
        share.setType("text/plain");
        c.startActivity(share);

	}
	public static void logDebug(String tag, String msg){
		Log.d(tag, msg);
	}
	public static int getSdkVersion() {
		// The SDK level is parsed from the Build.VERSION.SDK string.
		return Integer.parseInt(Build.VERSION.SDK);
		
	}
	public static Drawable scaleDrawable(Drawable drawable, int width, int height){
		Bitmap bm = drawableToScaledBitmap(drawable, width, height);
		return new BitmapDrawable(bm);
	}
	public static void showNotification(Context c) {
		 // Nothing is posted unless the status-bar preference is on and the notification has not
		 // already been shown in this process.
		 if (!PrefsActivity.isBerShown(c))
			 return;
		 if (notificationShown)
			 return;
		 NotificationManager mNotifyManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		 Notification n = new Notification();
        n.icon = R.drawable.icon;
        n.when = System.currentTimeMillis();
        // The ongoing and no-clear flags keep the notification from being swiped away; only
        // cancelNotification removes it.
        n.flags |= Notification.FLAG_ONGOING_EVENT;
        n.flags |= Notification.FLAG_NO_CLEAR;
        Intent mIntent = new Intent(c, CacheCActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(c, 0, mIntent, 0);
        n.setLatestEventInfo(c, c.getText(R.string.app_name),
                c.getString(R.string.status_ber_txt), contentIntent);
        // Id 0 must match the id used in cancelNotification.
        mNotifyManager.notify(0, n);
        notificationShown = true;
	}
	public static void uninstallApp(Context c, String pack){
		try{
			Uri uri = Uri.parse("package:"+pack);
			c.startActivity(new Intent(Intent.ACTION_DELETE, uri));
		}catch(Exception e){

		}
	}
    public static void cancelNotification(Context c) {
    	NotificationManager mNotifyManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
    	mNotifyManager.cancel(0);
    	notificationShown = false;
    }
    /**
     * From Gingerbread on, the details-settings action is used. On earlier levels the settings
     * app's InstalledAppDetails class is targeted directly.
     */
    public static void openAppSettings(Context c, String pack){
		Intent intent = null;
		if (isGingerbreadOrLater()){
			intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

		}else {
			intent = new Intent();
			final String PACKAGE = "com.android.settings";
			final String CLASS = "com.android.settings.InstalledAppDetails";
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName(PACKAGE, CLASS);
		}
		// SDK 8 is below Gingerbread, so it takes the explicit-class intent with a "pkg" extra.
		// Gingerbread and later pass the package as a package: URI. Older levels use the legacy
		// extra name.
		if (isFroyo()){
			intent.putExtra("pkg", pack);
		}else if (isGingerbreadOrLater()){
			intent.setData(Uri.parse("package:" + pack));
		}else {
			intent.putExtra("com.android.settings.ApplicationPkgName", pack);
		}

		c.startActivity(intent);
	}
    public static boolean isFroyo() {
		return (getSdkVersion()==8);
	}
    public static String getVersionName(Context context){
    	PackageManager packm = context.getPackageManager();
    	String packName = context.getPackageName();
    	String version = "";
    	try {
			// If the package info cannot be read, the version stays as the initial empty string.
			PackageInfo pack = packm.getPackageInfo(packName, 0);
			version = pack.versionName;
		} catch (Exception e) {

		}
    	return version;
    }
    public static String getLauncherActivityName(Context c, String pack){
		final PackageManager packageManager= c.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		
		// The method scans every launcher activity on the device and returns the first one in the
		// given package, or an empty string if there is none.
		List<ResolveInfo> resInfos = packageManager.queryIntentActivities(mainIntent, 0);

		String name = "";
		for(ResolveInfo resInfo:resInfos){
			if (resInfo.activityInfo.packageName.equals(pack)){
				 name = resInfo.activityInfo.name;
				break;
			}
		}
		return name;
	}
    public static boolean isGingerbreadOrLater(){
		int num = getSdkVersion();
		return num>=android.os.Build.VERSION_CODES.GINGERBREAD;		
	}
    /**
     * The method returns 1 when the launch starts and 0 on ActivityNotFoundException; other
     * exceptions reach the caller.
     */
    public static int launchApp(Context c, String pack){
		Intent mainIntent = new Intent();
		mainIntent.setClassName(pack, getLauncherActivityName(c, pack));
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		
		int ret = 0;
		try {
			c.startActivity(mainIntent);
			ret = 1;
		} catch (ActivityNotFoundException e) {
			
		}
		return ret;
	}
    public static void openDeveloperPage(Context context) {
    	context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
    			"http://market.android.com/search?q=pub:%22Sample%20Studio%22")));
	}
    public static long getTotalStorage(Context context){  
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());  
		// The block size is held in a long, so the product is computed in long arithmetic and does
		// not overflow int on large partitions.
		long blockSize = stat.getBlockSize();  
		return blockSize * stat.getBlockCount();  
        }
    public static long getAvailableStorage(Context context){  
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());  
        long blockSize = stat.getBlockSize();  
        return blockSize * stat.getAvailableBlocks();
    }  
    public static void emptyHook(Context context){
		//does nothing.
	}
}
