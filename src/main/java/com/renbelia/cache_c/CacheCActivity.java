/*
 * Shows the installed apps that hold cache, with their sizes, and a bar of used versus free
 * storage, and schedules the repeating alarms that BroadReceive turns into service commands. A
 * scan fills a queue of package names and asks PackageManager for one package's size at a time
 * through a reflected getPackageSizeInfo. Each PackageSizeCallback result adds a row to resultList
 * and calls scanNextPackage, so the queue drains one callback at a time until the results are
 * posted to uiHandler. Names of packages found with cache are kept as a comma-separated string in
 * shared preferences, so a resume can rescan only those. Static flags and results shared with the
 * callback classes let the static helpers block on asynchronous system calls by polling.
 */
package com.renbelia.cache_c;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CacheCActivity extends Activity {
    /**
     * Set true by CleanCallback when a free-storage request completes; freeAllStorage clears it
     * before each request and polls it.
     */
    static volatile boolean removeDone = false;
    /**
     * statsDone and lastStats are written by CacheStatsCallback.
     */
    static volatile boolean statsDone = false;
    static PackageStats lastStats = null;
    /**
     * Two-argument getPackageSizeInfo found by detectSizeMethods; once it is set,
     * sizeInfoMethodWithUser is kept null, so at most one of the two is used.
     */
    static Method sizeInfoMethod;
    /**
     * sizeDone and sizeStats are set by SizeStatsCallback and polled by totalCacheSize, one
     * package at a time.
     */
    static volatile boolean sizeDone = false;
    static PackageStats sizeStats = null;
    /**
     * Form of getPackageSizeInfo that also takes an int user id; requests pass 0.
     */
    static Method sizeInfoMethodWithUser = null;

    public AppListAdapter appAdapter = null;
    boolean busy = false;
    private Method pkgSizeMethodCache = null;
    private boolean paused = false;
    /**
     * Sum of cache bytes of the packages added in the current scan; reset by loadPackageQueue.
     */
    long cacheTotal = 0L;
    long freeSpaceBefore = 0L;

    /**
     * Comma-separated names of packages seen with cache, for example "a.b,c.d"; null when empty.
     */
    private String packageNameList = null;
    /**
     * Queue length at the start of the scan, used for the progress count.
     */
    int totalCount = 0;

    private TextView totalMemText;
    private TextView freeMemText;
    private TextView loadingText;
    private LinearLayout adContainer;
    private LayoutBar memBar;
    private Button uninstallButton;
    private ListView appListView;
    EditText searchBox;
    private Button clearSearchButton;
    private ImageButton settingsButton;
    public Handler uiHandler = new ActivityMessageHandler(this);
    public BroadcastReceiver packageReceiver = new PackageEventReceiver(this);
    List cacheAppList;
    Map extraInfo;
    private com.google.ads.AdView adView;
    boolean loading;
    /**
     * Set when Back starts a clean while clear-on-exit is on, so the screen closes after it.
     */
    boolean isExiting;
    /**
     * Set by cancelScan; PackageSizeCallback checks it to end the scan early, and applyFilter
     * checks it to clear the list.
     */
    boolean stopRequested;
    private TextWatcher searchWatcher = new SearchTextWatcher(this);
    /**
     * Rows for the current scan, each a map from getAppInfo plus the size; set to null once they
     * are posted.
     */
    List resultList = null;

    /**
     * FIFO queue of package names still to query; a non-empty queue left from an earlier scan is
     * continued, not rebuilt.
     */
    List pendingPackages = null;
    /**
     * True from the first size request until the queue is empty or a stop is handled; startScan
     * ignores calls while it is set.
     */
    boolean scanning = false;
    /**
     * When true, loadPackageQueue reads packageNameList and no progress messages are sent.
     */
    boolean useSavedList = false;
    /**
     * Makes the next loadPackageQueue restart the whole load instead of scanning.
     */
    boolean refreshRequested = false;
    /**
     * Value of the minimum cache size preference when the activity paused, compared again on
     * resume.
     */
    boolean lastPrefFlag;
    /**
     * Gives a threshold-check period of 4320 × 60000 = 259,200,000 ms, which is 72 hours.
     */
    private static long cleanIntervalMinutes = 4320L;

    /**
     * Schedules the widget refresh alarm only when none is registered yet; an existing alarm is
     * kept as it is, and hours of 0 or less schedule nothing. For hours = 0.5, the first alarm and
     * the period are both 3600000 × 0.5 = 1,800,000 ms.
     */
    public static void setWidgetRefreshAlarm(Context context, double hours) {
        Intent intent = new Intent(context, BroadReceive.class);
        intent.setAction("AlarmRefreshWidget");
        // This lookup only checks for an existing alarm with the same action; a null result means
        // none is registered.
        PendingIntent existingAlarm = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
        long now = SystemClock.elapsedRealtime();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (existingAlarm == null) {
            Log.d("CacheCleaner", "cancel alarm");
            if (hours > 0.0D) {
                long period = (long) (3600000.0D * hours);
                PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                // The first alarm fires one period after the current elapsedRealtime and then
                // repeats with that period.
                alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, now + period, period, alarmIntent);
            }
        }
    }

    /**
     * interval is in seconds. Any existing cleaning alarm is cancelled first, and a new one is set
     * only when interval is positive, so 0 just cancels; for 3600 the period is 3,600,000 ms.
     */
    public static void setCacheCleanAlarm(Context context, long interval) {
        Intent intent = new Intent(context, BroadReceive.class);
        intent.setAction("AlarmRepeating");
        PendingIntent existingAlarm = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
        long now = SystemClock.elapsedRealtime();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (existingAlarm != null)
            alarmManager.cancel(existingAlarm);
        if (interval > 0L) {
            long period = interval * 1000L;
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, now + period, period, alarmIntent);
        }
    }

    /**
     * Keeps an existing threshold alarm unless force is true; otherwise it replaces that alarm
     * with one repeating every cleanIntervalMinutes.
     */
    public static void setThresholdCheckAlarm(Context context, boolean force) {
        Intent intent = new Intent(context, BroadReceive.class);
        intent.setAction("AlarmThresholdClean");
        PendingIntent existingAlarm = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if ((existingAlarm != null) && (!force))
            return;
        if (existingAlarm != null)
            alarmManager.cancel(existingAlarm);
        long now = SystemClock.elapsedRealtime();
        if (cleanIntervalMinutes > 0L) {
            long period = cleanIntervalMinutes * 60000L;
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, now + period, period, alarmIntent);
        }
    }

    /**
     * Asks PackageManager, through the reflected freeStorageAndNotify, to free three growing
     * amounts: 2147483647, then ×20 = 42,949,672,940, then ×200 = 429,496,729,400. Each request
     * blocks this thread, polling removeDone every 10 ms until CleanCallback reports; a failed
     * invoke sets the flag itself so the wait ends at once. Returns true once all three steps are
     * done, even if the invocations failed, and false when context is null or the method cannot be
     * found.
     */
    static boolean freeAllStorage(Context context) {
        boolean flag = false;
        if (context != null) {
            try {
                PackageManager pm = context.getPackageManager();
                Class cls = Class.forName("android.content.pm.PackageManager");
                Method freeStorageMethod = cls.getDeclaredMethod("freeStorageAndNotify", Long.TYPE,
                        Class.forName("android.content.pm.IPackageDataObserver"));
                freeStorageMethod.setAccessible(true);
                // Cleared before each request so the loop waits for this request's callback, not
                // an earlier one.
                removeDone = false;
                // One callback object serves all three requests, since it only sets the shared
                // flag.
                CleanCallback callback = new CleanCallback();
                try {
                    freeStorageMethod.invoke(pm, (long) Integer.MAX_VALUE, callback);
                } catch (Exception e) {
                    removeDone = true;
                }
                while (!removeDone) {
                    Thread.sleep(10L);
                }
                removeDone = false;
                try {
                    freeStorageMethod.invoke(pm, Integer.MAX_VALUE * 20L, callback);
                } catch (Exception e1) {
                    removeDone = true;
                }
                while (!removeDone) {
                    Thread.sleep(10L);
                }
                removeDone = false;
                try {
                    freeStorageMethod.invoke(pm, Integer.MAX_VALUE * 200L, callback);
                } catch (Exception e2) {
                    removeDone = true;
                }
                while (!removeDone) {
                    Thread.sleep(10L);
                }
                flag = true;
            } catch (Exception exception) {
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Adds up the positive cacheSize of every installed package, querying each one through the
     * reflected getPackageSizeInfo and waiting for SizeStatsCallback by polling every 2 ms.
     * Because the flag and result are shared statics, only one call may run at a time. If neither
     * method form is found, or a query throws, that package adds 0.
     */
    public static long totalCacheSize(Context context) {
        Method pkgSizeMethod;
        PackageManager pm = context.getPackageManager();
        List appList = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        long cacheSize = 0L;
        Class pmClass = pm.getClass();
        pkgSizeMethod = null;
        boolean withUser = false;
        try {
            pkgSizeMethod = pmClass.getMethod("getPackageSizeInfo", String.class,
                    Class.forName("android.content.pm.IPackageStatsObserver"));
            pkgSizeMethod.setAccessible(true);
        } catch (Exception ex) {
        }
        // Falls back to the form with a user id, which is passed as 0 below.
        if (pkgSizeMethod == null) {
            try {
                pkgSizeMethod = pmClass.getDeclaredMethod("getPackageSizeInfo", String.class,
                        Integer.TYPE, Class.forName("android.content.pm.IPackageStatsObserver"));
                pkgSizeMethod.setAccessible(true);
                withUser = true;
            } catch (Exception ex) {
            }
        }
        SizeStatsCallback callback = new SizeStatsCallback();

        Iterator it = appList.iterator();
        while (it.hasNext()) {
            PackageInfo pi = (PackageInfo) it.next();
            // Cleared before each query so the wait below is for this package.
            sizeDone = false;
            try {
                if (withUser) {
                    pkgSizeMethod.invoke(pm, pi.packageName, 0, callback);
                } else {
                    pkgSizeMethod.invoke(pm, pi.packageName, callback);
                }
            } catch (Exception ex) {
                // Ends the wait at once and makes the package count as 0.
                sizeDone = true;
                sizeStats = null;
            }
            while (!sizeDone) {
                try {
                    Thread.sleep(2L);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            }
            if (sizeStats != null)
                if (sizeStats.cacheSize > 0L)
                    cacheSize += sizeStats.cacheSize;
        }

        return cacheSize;
    }

    /**
     * Uses the same action as setThresholdCheckAlarm so the lookup finds that alarm; does nothing
     * when none is set.
     */
    public static void cancelThresholdAlarm(Context context) {
        Intent intent = new Intent(context, BroadReceive.class);
        intent.setAction("AlarmThresholdClean");
        PendingIntent existingAlarm = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
        if (existingAlarm != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(existingAlarm);
        }
    }

    /**
     * Matches whole entries only. With the list "a,bc,d", "bc" matches through ",bc,", "a" through
     * the "a," prefix and "d" through the ",d" suffix, while "b" matches none; a one-entry list
     * matches through equals. Returns false when either value is null.
     */
    private boolean isPackageSaved(String packageName) {
        boolean flag;
        if ((packageName != null) && (packageNameList != null)) {
            String str = "," + packageName;
            String prefix = packageName + ",";
            flag = (packageNameList.endsWith(str)) || (packageNameList.startsWith(prefix)) || (packageNameList.equals(packageName)) || (packageNameList.contains(str + ","));
        } else
            flag = false;
        return flag;
    }

    /**
     * Adds the name if it is absent and writes the whole list to the CachedPackageName
     * preferences; a name already present leaves the stored value untouched.
     */
    void savePackageName(String packageName) {
        if (packageName != null) {
            SharedPreferences pref = getSharedPreferences("CachedPackageName", Context.MODE_PRIVATE);
            if (packageNameList == null)
                packageNameList = packageName;
            else {
                if (isPackageSaved(packageName))
                    return;
                String newItem = "," + packageName;
                packageNameList += newItem;
            }
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("pNameList", packageNameList);
            editor.commit();
        }
    }

    /**
     * True when used storage is at least 85% of total: for 1000 total and 100 available, 1 − 0.1 =
     * 0.9 counts as low. With a total of 0, the division gives infinity or NaN and the result is
     * false.
     */
    public static boolean isLowStorage(Context context) {
        return (1.0D - ((double) AppUtils.getAvailableStorage(context)) / ((double) AppUtils.getTotalStorage(context))) >= 0.85D;
    }

    /**
     * Rebuilds the list without any entry equal to packageName: "a,b" minus "a" gives "b," and
     * then "b" once the trailing comma is dropped, and an emptied list becomes null. Only the
     * in-memory list changes; the preference keeps the old value until savePackageName writes the
     * list again.
     */
    final void removePackageName(String packageName) {
        if ((packageNameList != null) && (isPackageSaved(packageName))) {
            String names[] = packageNameList.split(",");
            StringBuilder builder = new StringBuilder();
            for (int index = 0; index < names.length; index++)
                if (!names[index].equals(packageName)) {
                    builder.append(names[index]);
                    builder.append(',');
                }
            if (builder.length() <= 0) {
                packageNameList = null;
                return;
            }
            builder.deleteCharAt(builder.length() - 1);
            packageNameList = builder.toString();
        }
    }

    /**
     * Yields null when nothing has been stored yet.
     */
    private void loadPackageNames() {
        packageNameList = getSharedPreferences("CachedPackageName", Context.MODE_PRIVATE).getString("pNameList", null);
    }

    /**
     * The title shows the adapter's row count; the loading text is hidden even when there is no
     * adapter.
     */
    final void updateTitle() {
        if (appAdapter != null)
            setTitle(getString(R.string.app_name) + " - " + getString(R.string.count_total) + " " + appAdapter.getCount() + " " + getString(R.string.count_apps));
        loadingText.setVisibility(View.GONE);
    }

    /**
     * The used fraction is (total − available) / total, so 8 GB total with 2 GB free gives 0.75.
     * An exception skips the remaining updates.
     */
    final void updateMemoryBar() {
        try {
            long total = AppUtils.getTotalStorage(this);
            long available = AppUtils.getAvailableStorage(this);
            memBar.setUsage(((float) total - (float) available) / (float) total, 0.0F);
            totalMemText.setText(getString(R.string.total) + AppUtils.formatSize(total));
            totalMemText.setTextSize(12.0F);
            totalMemText.setTextColor(Color.BLACK);
            freeMemText.setText(getString(R.string.free) + AppUtils.formatSize(available));
            freeMemText.setTextSize(12.0F);
            freeMemText.setTextColor(Color.BLACK);
        } catch (Exception ex) {
        }
    }

    /**
     * Counts decimal digits by repeated division: 120 → 12 → 1 → 0 gives 3, and 0 or a negative
     * value gives 0.
     */
    int digitCount(int tmp) {
        int count = 0;
        for (; tmp >= 1; count++)
            tmp /= 10;
        return count;
    }

    /**
     * Builds a row map with the keys AppName, AppPackageName and AppIcon; PackageSizeCallback adds
     * the size keys. Throws NameNotFoundException when the package is no longer installed.
     */
    public Map getAppInfo(String packageName) throws PackageManager.NameNotFoundException {
        Map map = new HashMap();
        PackageManager pm = getPackageManager();
        PackageInfo pInfo = pm.getPackageInfo(packageName, 0);
        String name = pInfo.applicationInfo.loadLabel(pm).toString().trim();
        map.put("AppName", name);
        map.put("AppPackageName", packageName);
        Drawable icon = pInfo.applicationInfo.loadIcon(pm);
        map.put("AppIcon", icon);
        return map;
    }

    void showNoCacheMessage() {
        appListView.setVisibility(View.GONE);
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText(getString(R.string.toast_non_cache));
    }

    /**
     * A new adapter is made for each list, replacing any filter or sort state held by the old one.
     */
    public void showAppList(List appList) {
        appAdapter = new AppListAdapter(this, appList, R.layout.cache_list_item);
        appListView.setVisibility(View.VISIBLE);
        appListView.setAdapter(appAdapter);
    }

    /**
     * Ignored while a scan is running; otherwise it records whether to scan only saved names,
     * finds the size method and starts the queue.
     */
    void startScan(boolean savedOnly) {
        if (scanning) {
            return;
        }
        useSavedList = savedOnly;
        detectSizeMethods();
        loadPackageQueue();
    }

    /**
     * Left-pads the count with two spaces per missing digit so the text keeps its width: with
     * totalCount 250 and count 10, delta is 1 and the text ends with "  10/250". A count with more
     * digits than the total leaves the text unchanged.
     */
    void updateLoadingProgress(int count) {
        String msg = getString(R.string.loading_txt) + " ";
        int delta = digitCount(totalCount) - digitCount(count);
        if (delta < 0) {
            return;
        }
        String countStr = String.valueOf(count);
        while (delta > 0) {
            delta--;
            countStr = "  " + countStr;
        }
        msg += countStr + "/" + totalCount;
        loadingText.setText(msg);
    }

    /**
     * Starts one asynchronous size query whose result arrives in a new PackageSizeCallback. If
     * neither method was found, or the invoke throws, the package is skipped and scanNextPackage
     * moves on at once.
     */
    void requestPackageSize(String packageName) {
        PackageSizeCallback cb = new PackageSizeCallback(this, this);

        if (sizeInfoMethod != null) {
            try {
                PackageManager pm = getPackageManager();
                sizeInfoMethod.invoke(pm, packageName, cb);
            } catch (Exception ex) {
                scanNextPackage();
            }
        } else if (sizeInfoMethodWithUser != null) {
            try {
                PackageManager pm = getPackageManager();
                sizeInfoMethodWithUser.invoke(pm, packageName, 0, cb);
            } catch (Exception ex) {
                scanNextPackage();
            }
        } else {
            scanNextPackage();
        }
    }

    /**
     * Runs only when no load is in progress: it clears the old rows, shows the loading text and
     * scans all installed packages. loading stays true after this, and cancelScan waits for it to
     * turn false.
     */
    public void beginLoading() {
        if (!loading) {
            if (appAdapter != null)
                appAdapter.clearItems();
            setTitle(getString(R.string.app_name));

            appListView.setVisibility(View.GONE);
            loadingText.setVisibility(View.VISIBLE);
            loadingText.setText(getString(R.string.loading_txt) + "       ");
            loading = true;
            setProgressBarIndeterminateVisibility(true);
            startScan(false);
        }
    }

    /**
     * Records available storage before CleanTask runs.
     */
    public void startCleanTask() {
        freeSpaceBefore = AppUtils.getAvailableStorage(this);
        new CleanTask(this).execute();
    }

    /**
     * Finds getPackageSizeInfo once and caches it in the statics, trying the two-argument form
     * first and then the form with an int user id. PrefsActivity.setMinimumCacheView records which
     * one was found (false for the first, true for the second). Once the two-argument form exists
     * the other is cleared, so PackageSizeCallback's two branches never both apply.
     */
    void detectSizeMethods() {
        if (sizeInfoMethod == null) {
            Class cls = getPackageManager().getClass();
            try {
                Method m = cls.getMethod("getPackageSizeInfo", String.class,
                        Class.forName("android.content.pm.IPackageStatsObserver"));
                m.setAccessible(true);
                sizeInfoMethod = m;
                PrefsActivity.setMinimumCacheView(this, false);
            } catch (Exception ex) {
            }
        }
        if (sizeInfoMethod == null) {
            Class cls = getPackageManager().getClass();
            try {
                Method m = cls.getDeclaredMethod("getPackageSizeInfo", String.class, Integer.TYPE,
                        Class.forName("android.content.pm.IPackageStatsObserver"));
                m.setAccessible(true);
                sizeInfoMethodWithUser = m;
                PrefsActivity.setMinimumCacheView(this, true);
            } catch (Exception ignored) {
            }
        } else {
            sizeInfoMethodWithUser = null;
        }
    }

    /**
     * Only sets a flag; the next loadPackageQueue restarts the load through beginLoading instead
     * of scanning.
     */
    public void requestRefresh() {
        refreshRequested = true;
    }

    /**
     * Builds the queue from all installed packages, or from the saved names when useSavedList is
     * set and a list exists, then requests the first size. With an empty queue, scanning stays
     * false and no result message is sent.
     */
    void loadPackageQueue() {
        cacheTotal = 0L;
        resultList = new ArrayList();

        if (refreshRequested) {
            refreshRequested = false;
            beginLoading();
            return;
        }

        if (pendingPackages == null || pendingPackages.size() == 0) {
            pendingPackages = new ArrayList();
            if ((!useSavedList) || (packageNameList == null)) {
                List installedApps = getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
                for (Iterator it = installedApps.iterator(); it.hasNext(); ) {
                    PackageInfo pi = (PackageInfo) it.next();
                    pendingPackages.add(pi.packageName);
                }
            } else {
                // split yields the whole string for a list with no commas, so the fallback below
                // only applies to a list made only of commas, such as ",".
                String[] names = packageNameList.split(",");
                if (names == null || names.length == 0) {
                    names = new String[1];
                    names[0] = packageNameList;
                }
                for (int i = 0; i < names.length; i++) {
                    if (names[i] == null) {
                        continue;
                    }
                    pendingPackages.add(names[i]);
                }
            }

        }

        totalCount = pendingPackages.size();
        if (pendingPackages != null && pendingPackages.size() > 0) {
            scanning = true;
            scanNextPackage();
        }
    }

    /**
     * Takes the next name off the queue and requests its size. PackageSizeCallback calls this
     * again after each result, so packages are queried strictly one after another.
     */
    void scanNextPackage() {
        if (pendingPackages == null || pendingPackages.size() <= 0) {
            // hand the collected results to the UI, then report the end of the scan
            Message message = uiHandler.obtainMessage(1048583, resultList);
            uiHandler.sendMessage(message);
            resultList = null;
            scanning = false;
            uiHandler.sendEmptyMessage(1048584);
            return;
        }
        String nextPkg = (String) pendingPackages.get(0);
        pendingPackages.remove(0);

        // Progress is posted on every tenth package of a full scan: with totalCount 25, removing
        // the tenth name leaves 15, so nScanned is 10 and a message is sent.
        int nScanned = totalCount - pendingPackages.size();
        if ((!useSavedList) && (nScanned % 10 == 0)) {
            uiHandler.sendMessage(uiHandler.obtainMessage(1048588, nScanned, 0));
        }
        if (nextPkg != null) {
            requestPackageSize(nextPkg);
        }
    }

    ///////////////////////////////////////////////////////
    //public methods
    public void applyFilter() {
        // After a stop, clears the rows and resets the flag. With an empty cacheAppList it shows
        // the no-cache message; otherwise it shows the list, applies the search text unless it is
        // empty or equal to the search hint, and sorts by the saved sort type.
        if (stopRequested) {//in case of stopping loading
            if (appAdapter != null)
                appAdapter.clearItems();
            stopRequested = false;
            return;
        } else if (cacheAppList.size() == 0) {
            if (appAdapter != null) appAdapter.clearItems();
            Toast.makeText(this, getString(R.string.toast_non_cache), Toast.LENGTH_SHORT).show();
            showNoCacheMessage();
            return;
        } else {
            showAppList(cacheAppList);
            String cond = searchBox.getText().toString();
            if (cond.equals("") || cond.equals(getString(R.string.app_search))) {
                //do nothing
            } else {
                appAdapter.filter(cond);
            }
            appAdapter.setSortType(PrefsActivity.getSortType(this));
        }
    }

    /**
     * While a load runs, sets stopRequested and blocks this thread, polling every 2 ms until
     * loading turns false, then clears the flag.
     */
    public void cancelScan() {
        if (loading) {
            stopRequested = true;
            try {
                while (loading) {
                    Thread.sleep(2L);
                }
            } catch (Exception ex) {
            }
            stopRequested = false;
        } else {
            uiHandler.sendEmptyMessage(1048585);
            stopRequested = false;
        }
    }

    //////////////////////////////////////////////////
    //override super methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PrefsActivity.setActivityEnabled(this, true);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.main);
        boolean show = PrefsActivity.isBerShown(this);
        if (show)
            AppUtils.showNotification(this);

        // The saved list must be loaded before any scan, so that savePackageName appends to it
        // instead of replacing the stored value.
        loadPackageNames();
        memBar = (LayoutBar) findViewById(R.id.mem_color_ber);
        totalMemText = (TextView) findViewById(R.id.total_mem_txt);
        freeMemText = (TextView) findViewById(R.id.free_mem_txt);
        loadingText = (TextView) findViewById(R.id.loading_txtview);
        uninstallButton = (Button) findViewById(R.id.uninstall_bt);
        appListView = (ListView) findViewById(R.id.apps_listview);
        searchBox = (EditText) findViewById(R.id.keyword_search);
        clearSearchButton = (Button) findViewById(R.id.keyword_clear);
        settingsButton = (ImageButton) findViewById(R.id.settings_bt);

        clearSearchButton.setOnClickListener(new ClearTextClickListener(this));
        uninstallButton.setOnClickListener(new RefreshClickListener(this));
        appListView.setOnItemClickListener(new AppItemClickListener(this));
        appListView.setOnItemLongClickListener(new AppItemLongClickListener(this));
        searchBox.addTextChangedListener(searchWatcher);
        settingsButton.setOnClickListener(new OpenMenuClickListener(this));

        PrefsActivity.incrementTimesApp(this);

        // loading must be false before beginLoading below, or that call does nothing.
        cacheAppList = null;
        loading = false;

        IntentFilter pkgFilter = new IntentFilter();
        pkgFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        pkgFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        pkgFilter.addAction("ClearAllCacheByServiceDone");
        // With a data scheme in the filter, only broadcasts carrying a package: data URI are
        // delivered, and that includes the ClearAllCacheByServiceDone action.
        pkgFilter.addDataScheme("package");
        registerReceiver(packageReceiver, pkgFilter);

        // A threshold alarm exists only while the status-bar preference is on and storage is at
        // least 85% used; an existing alarm is kept, not reset.
        if (PrefsActivity.isStatusBarEnabled(this) && (isLowStorage(this)))
            setThresholdCheckAlarm(this, false);
        else {
            cancelThresholdAlarm(this);
        }
        // At start it either runs an automatic clear through the handler or loads the list, never
        // both.
        boolean autoClear = PrefsActivity.isClearOnStart(this);
        if (autoClear)
            uiHandler.sendEmptyMessage(1048587);
        else
            beginLoading();

        updateMemoryBar();

        // A value of 0 cancels the cleaning alarm; a negative value leaves any existing one in
        // place.
        int autoTime = PrefsActivity.getAutoTime(this);
        if (autoTime >= 0)
            setCacheCleanAlarm(this, autoTime);
    }

    ////////////////////////////////////
    //menu creation
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Ids 1, 2 and 9 are added here; ids 4 and 7 are handled in onOptionsItemSelected but
        // never added by this menu.
        super.onCreateOptionsMenu(menu);
        menu.add(0, 1, 0, getString(R.string.menu_setting)).setIcon(android.R.drawable.ic_menu_preferences);
        menu.add(0, 2, 1, getString(R.string.menu_sort)).setIcon(android.R.drawable.ic_menu_sort_by_size);
        menu.add(0, 9, 3, getString(R.string.menu_refresh)).setIcon(android.R.drawable.ic_menu_rotate);
        return true;
    }

    ////////////////////////////////////
    //activity termination
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(packageReceiver);
        PrefsActivity.setActivityEnabled(this, false);
    }

    /////////////////////////////////////
    //menu selection
    @Override
    public boolean onOptionsItemSelected(MenuItem menu) {
        switch (menu.getItemId()) {
            case 1://settings
                Intent intent = new Intent(this, PrefsActivity.class);
                startActivity(intent);
                break;
            case 2://sort
                // The current sort type preselects the dialog choice; -1 selects nothing when no
                // list is shown.
                int index = -1;
                if (appAdapter != null)
                    index = appAdapter.getSortType();
                new AlertDialog.Builder(this).setTitle(R.string.menu_sort).setSingleChoiceItems(R.array.sort_order, index, new SortDialogClickListener(this)).show();
                break;
            case 4://exit
                finish();
                break;
            case 7:
                AppUtils.emptyHook(this);
                break;
            case 9://refresh
                beginLoading();
                break;
        }
        return super.onOptionsItemSelected(menu);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The preference is recorded only for the user-id method form, so onResume can tell
        // whether it changed.
        paused = true;
        if (sizeInfoMethodWithUser != null)
            lastPrefFlag = PrefsActivity.isMinimumCacheSizeEnabled(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each return after a pause rescans only the saved names. A changed minimum cache
        // preference first requests a full reload instead.
        if (paused) {
            if ((sizeInfoMethodWithUser != null)
                    && (PrefsActivity.isMinimumCacheSizeEnabled(this) != lastPrefFlag)) {
                lastPrefFlag = PrefsActivity.isMinimumCacheSizeEnabled(this);
                requestRefresh();
            }
            startScan(true);
        }
        updateMemoryBar();
    }

    /**
     * With clear-on-exit on, Back cleans first and ActivityMessageHandler closes the screen once
     * the clean is done; otherwise it leaves at once.
     */
    @Override
    public void onBackPressed() {
        if (PrefsActivity.isClearOnExit(this)) {
            isExiting = true;
            startCleanTask();
        } else
            super.onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Horizontal storage bar that draws the used share from the left and the rest of the width as
     * free space.
     */
    public static class LayoutBar extends LinearLayout {
        final Rect barRect = new Rect();
        final Paint barPaint = new Paint();
        private float usedFraction;
        private float freeFraction;

        public LayoutBar(Context context, AttributeSet attrs) {
            super(context, attrs);
            // LinearLayout, as a ViewGroup, skips onDraw by default; this call turns drawing on.
            setWillNotDraw(false);
            barPaint.setStyle(Paint.Style.FILL);
        }

        public void setUsage(float usedF, float freeF) {
            usedFraction = usedF;
            freeFraction = freeF;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // For a width of 300 and usedFraction 0.75, the used part covers 0–225 and the free
            // part 225–300; a used width of 0 leaves the whole bar free.
            int compWidth = getWidth();
            int startX = 0;
            int usedWidth = 0;
            int freeWidth = 0;

            barRect.top = 0;
            barRect.bottom = getHeight();

            // total memory bar
            // Paint total memory used part
            usedWidth = startX + (int) (compWidth * usedFraction);
            if (startX < usedWidth) {
                barRect.left = startX;
                barRect.right = usedWidth;
                barPaint.setColor(-126);
                canvas.drawRect(barRect, barPaint);
                // Width left after the used part, so the free part ends at the right edge.
                compWidth = compWidth - (usedWidth - startX);
            } else {
                usedWidth = startX;
            }
            startX = usedWidth;

            // free area
            freeWidth = startX + compWidth;
            if (startX < freeWidth) {
                barRect.left = startX;
                barRect.right = freeWidth;
                barPaint.setColor(-8192001);
                canvas.drawRect(barRect, barPaint);
            }
        }
    }
}
