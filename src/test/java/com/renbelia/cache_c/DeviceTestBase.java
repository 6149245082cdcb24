/*
 * Simulates the device for the Robolectric tests: installed packages with stubbed cache sizes,
 * data-partition storage in blocks, and stored preferences. It also provides helpers to run the
 * main looper until the activity or service workers settle. Each test starts with freshProcess.
 * Helpers like install, storage and setPref are called before startScreen or a service start so
 * that the code under test sees them. rows and alarms read back the list contents and scheduled
 * alarms to be asserted on.
 */
package com.renbelia.cache_c;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowStatFs;

/** Plays the device for the tests: installed apps with cache, storage, and the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class DeviceTestBase {
    /**
     * The Robolectric application, reset for each test.
     */
    Application app;
    /**
     * Controller kept by startScreen so tests can drive pause and resume on the same activity.
     */
    ActivityController<CacheCActivity> screen;

    @Before
    public void freshProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Statics live as long as the process does; each test starts as a new process would.
        CacheCActivity.sizeInfoMethod = null;
        CacheCActivity.sizeInfoMethodWithUser = null;
        AppUtils.notificationShown = false;
        PackageInfo self = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // Registers the app's own package with empty stats, so scans that reach it find it with no
        // cache.
        shadowOf(app.getPackageManager()).addPackage(self, new PackageStats(self.packageName));
        // Default storage is 500 of 1000 blocks free. With 4096-byte blocks this reads as "Total:
        // 3.9MB" and "Free: 2.0MB".
        storage(1000, 500);
    }

    void install(String pkg, String label, long cacheBytes) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // Without FLAG_INSTALLED the package would not count as installed; nonLocalizedLabel is
        // what the list shows as its name.
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        info.applicationInfo.nonLocalizedLabel = label;
        PackageStats stats = new PackageStats(pkg);
        stats.cacheSize = cacheBytes;
        shadowOf(app.getPackageManager()).addPackage(info, stats);
    }

    static void storage(int totalBlocks, int availableBlocks) {
        // Registers the data directory's total, free and available block counts, with free and
        // available kept equal.
        ShadowStatFs.registerStats(Environment.getDataDirectory().getPath(), totalBlocks,
                availableBlocks, availableBlocks);
    }

    static void setPref(String key, Object value) {
        android.content.SharedPreferences.Editor e =
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        // Only Boolean and Integer get typed puts; any other value is cast to String, so other
        // types would throw.
        if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) e.putInt(key, (Integer) value);
        else e.putString(key, (String) value);
        // commit rather than apply, so the value is stored before the next line of the test runs.
        e.commit();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while worker threads do their part. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Makes at most 2000 passes with 5 ms sleeps, roughly 10 seconds of waiting, before the
        // final assertion fails the test.
        for (int i = 0; i < 2000; i++) {
            idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(5);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Waits for the service's worker threads to end, with their messages handled. */
    static void idleWorkers() throws InterruptedException {
        // The service's workers are recognised only by the thread name DoJob.
        idleUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.isAlive() && t.getName().equals("DoJob")));
        // One more pass handles messages the last worker posted just before it ended.
        idle();
    }

    CacheCActivity startScreen() throws InterruptedException {
        screen = Robolectric.buildActivity(CacheCActivity.class).setup();
        CacheCActivity a = screen.get();
        // setup returns while the list is still loading, so this waits until loading is done.
        idleUntil(() -> !a.loading);
        return a;
    }

    /** The scheduled alarms, each action with its period. */
    Map<String, Long> alarms() {
        Map<String, Long> found = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms())
            found.put(shadowOf(alarm.operation).getSavedIntent().getAction(), alarm.interval);
        return found;
    }

    static List<String> rows(CacheCActivity a) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = ((ListView) a.findViewById(R.id.apps_listview)).getAdapter();
        // A null adapter, meaning no list has been loaded yet, gives an empty list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            names.add((String) ((Map) adapter.getItem(i)).get("AppName"));
        return names;
    }
}
