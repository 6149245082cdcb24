/*
 * Tests the cache-clean paths: the clean task run from the screen, cleaning when the screen starts
 * and when Back is pressed, the service's commands, and the receiver that turns alarm broadcasts
 * into service starts. Each test sets up apps, storage and preferences through the base class. It
 * then starts the screen or the service and pumps the main looper until the worker threads are
 * done. Storage is counted in blocks, so the screen reports the growth in free blocks between two
 * registrations as the amount freed. assertCleared checks the three outward signs of a clear done
 * by the service.
 */
package com.renbelia.cache_c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CleaningTest extends DeviceTestBase {
    /**
     * Toast text the service shows after a clear, kept in its escaped form and compared verbatim.
     */
    static final String CLEARED = "\u041e\u0447\u0438\u0449\u0435\u043d\u043e \u270c";

    @Test
    public void cleanStopsTheRunningScanFreesStorageToastsAndReloads() throws Exception {
        install("com.example.camera", "Camera", 2 * 1024 * 1024);
        install("com.example.browser", "Browser", 600 * 1024);
        CacheCActivity a = startScreen();
        // Menu item 9 starts a fresh scan, so the clean below begins while that scan is still
        // running.
        shadowOf(a).clickMenuItem(9);
        assertTrue(a.scanning);
        a.startCleanTask();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Free blocks rise from the base's 500 to 756. That is 256 blocks, and the asserted 1.0MB
        // implies 4096-byte blocks (256 × 4096 = 1048576).
        storage(1000, 756);
        // The toast alone is not enough to wait for, since the list reload that follows the clean
        // must also finish before rows are read.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null && !a.loading);
        assertFalse(dialog.isShowing());
        assertEquals("Freed 1.0MB of cache", ShadowToast.getTextOfLatestToast());
        // Both apps come back after the reload because their stubbed cache sizes are unchanged by
        // the clean.
        assertEquals(Arrays.asList("Camera", "Browser"), rows(a));
    }

    @Test
    public void clearOnStartCleansBeforeTheListLoads() throws Exception {
        install("com.example.camera", "Camera", 2 * 1024 * 1024);
        setPref("prefs_start_clear", true);
        CacheCActivity a = Robolectric.buildActivity(CacheCActivity.class).setup().get();
        // Right after setup nothing is loading yet, which shows the clean runs first and the list
        // load waits for it.
        assertFalse(a.loading);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null && !a.loading);
        // Storage is not changed during this test, so the freed amount comes out as zero.
        assertEquals("Freed 0.0KB of cache", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("Camera"), rows(a));
    }

    @Test
    public void backWithClearOnExitCleansThenCloses() throws Exception {
        setPref("prefs_exit_clear", true);
        CacheCActivity a = startScreen();
        a.onBackPressed();
        // With clear-on-exit set, Back does not finish at once; the activity only finishes after
        // the clean completes.
        assertFalse(a.isFinishing());
        idleUntil(a::isFinishing);
        assertEquals("Freed 0.0KB of cache", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backWithoutClearOnExitOnlyLeaves() throws Exception {
        CacheCActivity a = startScreen();
        a.onBackPressed();
        // Without the preference, Back finishes immediately and no progress dialog is ever
        // created.
        assertTrue(a.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    void runService(String action) throws InterruptedException {
        // The command is passed as the intent action. startCommand's work runs on threads named
        // DoJob, so idleWorkers waits for those.
        Robolectric.buildService(CacheCService.class, new Intent(action)).create().startCommand(0, 1);
        idleWorkers();
    }

    void assertCleared(boolean cleared) {
        // When no clear happens, no toast may exist at all. A test must therefore check for no
        // clear before anything in it raises a toast.
        assertEquals(cleared ? CLEARED : null, ShadowToast.getTextOfLatestToast());
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(cleared, stopped != null && stopped.getComponent().getClassName().equals(CacheCService.class.getName()));
        // Broadcasts accumulate over the test and are not consumed, so a false check has to come
        // before any true one in the same test.
        assertEquals(cleared, shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "ClearAllCacheByServiceDone".equals(i.getAction())));
    }

    @Test
    public void clearAllCacheRunsOnlyWithAnIntervalAndEmptiesAnOpenList() throws Exception {
        install("com.example.camera", "Camera", 2 * 1024 * 1024);
        CacheCActivity a = startScreen();
        // With no auto-clear interval stored, this command does nothing.
        runService("ClearAllCache");
        assertCleared(false);
        setPref("prefs_auto_time", "3600");
        runService("ClearAllCache");
        assertCleared(true);
        // A clear run by the service also empties a list that is open on screen.
        assertEquals(Collections.emptyList(), rows(a));
    }

    @Test
    public void backgroundClearClearsWhateverTheInterval() throws Exception {
        runService("com.renbelia.cache_c.BACKGROUND_CLEAR");
        assertCleared(true);
    }

    @Test
    public void thresholdCheckClearsOnlyWhenCacheIsFound() throws Exception {
        // With no app holding cache, the threshold check finds nothing and does not clear.
        runService("AlarmThresholdCheck");
        assertCleared(false);
        // Even 1024 bytes of cache is enough to trigger the clear.
        install("com.example.camera", "Camera", 1024);
        runService("AlarmThresholdCheck");
        assertCleared(true);
    }

    @Test
    public void widgetCommandsScanTheTotalAndTheAlarmFlagIsClearedAfter() throws Exception {
        setPref("prefs_activity", true);
        install("com.example.camera", "Camera", 1024);
        runService("com.renbelia.cache_c.ACTION_STARTWIDGETSERVICE");
        CacheCService service = Robolectric.buildService(CacheCService.class,
                new Intent("com.renbelia.cache_c.ACTION_STARTWIDGET_BY_ALARM")).create().startCommand(0, 1).get();
        // The flag is read before the workers are idled, because it is set only while the
        // alarm-started run is in progress.
        assertTrue(service.startedByAlarm);
        idleWorkers();
        assertFalse(service.startedByAlarm);
        // These widget commands only scan and total the cache; they never clear.
        assertCleared(false);
    }

    @Test
    public void alarmBroadcastsStartTheServiceWithTheirCommands() {
        String[][] pairs = {{"AlarmRepeating", "ClearAllCache"}, {"AlarmThresholdClean", "AlarmThresholdCheck"},
                {"AlarmRefreshWidget", "com.renbelia.cache_c.ACTION_STARTWIDGET_BY_ALARM"}};
        for (String[] pair : pairs) {
            new BroadReceive().onReceive(app, new Intent(pair[0]));
            assertEquals(pair[1], shadowOf(app).getNextStartedService().getAction());
        }
        // An action not in the mapping starts no service.
        new BroadReceive().onReceive(app, new Intent("Other"));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
