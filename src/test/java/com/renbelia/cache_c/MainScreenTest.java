/*
 * Tests the main screen against a simulated device: loading and sorting the cache list, search,
 * row taps and long-press actions, and package removal. It also covers rescanning after a pause,
 * the settings screen, the status-bar notification, alarm setup at start, and the handler that
 * stores ad keywords. Most tests start from startWithThreeApps, which gives three apps with cache
 * and one without. Assertions read the list back through rows and the scheduled alarms through
 * alarms. Sizes shown in the screen follow the powers-of-1024 formatting checked in RulesTest.
 */
package com.renbelia.cache_c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ApplicationPackageManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;

import device.FreeStorageShadow;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends DeviceTestBase {
    /**
     * Camera 2MB, Browser 600KB and Atlas 10KB are installed, plus one app with zero cache that
     * should never appear in the list.
     */
    CacheCActivity startWithThreeApps() throws Exception {
        install("com.example.camera", "Camera", 2 * 1024 * 1024);
        install("com.example.browser", "Browser", 600 * 1024);
        install("com.example.atlas", "Atlas", 10 * 1024);
        install("com.example.empty", "Empty", 0);
        return startScreen();
    }

    @Test
    public void startListsAppsWithCacheSortedByStoredType() throws Exception {
        // With sort type 2 stored, the list comes out in ascending size order: Atlas, Browser,
        // then Camera.
        setPref("prefs_sort_type", 2);
        CacheCActivity a = startWithThreeApps();
        assertEquals(Arrays.asList("Atlas", "Browser", "Camera"), rows(a));
        // The count in the title is 3 because the app with zero cache is left out.
        assertEquals("Cache C - Total 3 apps", a.getTitle().toString());
        ListView list = a.findViewById(R.id.apps_listview);
        // Row 2 is Camera here, so its size reads 2.0MB (2 × 1048576 bytes).
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("2.0MB", ((TextView) row.findViewById(R.id.app_size)).getText().toString());
        assertNotNull(((android.widget.ImageView) row.findViewById(R.id.app_icon)).getDrawable());
        // The totals come from the base's 1000 total and 500 free blocks, not from the apps'
        // cache.
        assertEquals("Total: 3.9MB", ((TextView) a.findViewById(R.id.total_mem_txt)).getText().toString());
        assertEquals("Free: 2.0MB", ((TextView) a.findViewById(R.id.free_mem_txt)).getText().toString());
    }

    /** A device that refuses the size query for one app. */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class OneSizeQueryFails extends FreeStorageShadow {
        @Implementation
        @Override
        protected void getPackageSizeInfoAsUser(String pkg, int userId, Object observer) {
            if (pkg.equals("com.example.atlas"))
                throw new UnsupportedOperationException();
            super.getPackageSizeInfoAsUser(pkg, userId, observer);
        }
    }

    @Test
    @Config(shadows = OneSizeQueryFails.class)
    public void aFailedSizeQuerySkipsOnlyThatApp() throws Exception {
        CacheCActivity a = startWithThreeApps();
        // The exception for Atlas is caught per app, so the other apps still load in their default
        // order.
        assertEquals(Arrays.asList("Camera", "Browser"), rows(a));
    }

    @Test
    public void startWithNoCacheShowsTheNoCacheText() throws Exception {
        install("com.example.empty", "Empty", 0);
        CacheCActivity a = startScreen();
        // When nothing holds cache, the same text is both toasted and shown in place of the list.
        assertEquals("No app holds cache", ShadowToast.getTextOfLatestToast());
        assertEquals("No app holds cache", ((TextView) a.findViewById(R.id.loading_txtview)).getText().toString());
    }

    @Test
    public void searchFiltersIgnoringCaseAndClearBringsEveryRowBack() throws Exception {
        CacheCActivity a = startWithThreeApps();
        ((EditText) a.findViewById(R.id.keyword_search)).setText("cAm");
        assertEquals(Collections.singletonList("Camera"), rows(a));
        a.findViewById(R.id.keyword_clear).performClick();
        assertEquals("", ((EditText) a.findViewById(R.id.keyword_search)).getText().toString());
        // After clearing, the rows come back in their original order.
        assertEquals(Arrays.asList("Camera", "Browser", "Atlas"), rows(a));
    }

    @Test
    public void sortDialogReordersAndStoresThePick() throws Exception {
        CacheCActivity a = startWithThreeApps();
        // Menu item 2 opens the sort dialog, and picking item 1 reorders the list ascending.
        shadowOf(a).clickMenuItem(2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertEquals(Arrays.asList("Atlas", "Browser", "Camera"), rows(a));
        // The pick is stored as sort type 1, and the default -1 would show it had not been saved.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(a).getInt("prefs_sort_type", -1));
    }

    @Test
    public void menuRefreshAndRefreshButtonScanAllAppsAgain() throws Exception {
        CacheCActivity a = startWithThreeApps();
        install("com.example.docs", "Docs", 300 * 1024);
        // A full rescan finds Docs even though it was installed after the screen started.
        shadowOf(a).clickMenuItem(9);
        idleUntil(() -> !a.loading);
        assertTrue(rows(a).contains("Docs"));
        install("com.example.maps", "Maps", 200 * 1024);
        // The button with id uninstall_bt triggers the same full rescan; 5 rows means Docs and
        // Maps are both listed.
        a.findViewById(R.id.uninstall_bt).performClick();
        idleUntil(() -> !a.loading);
        assertEquals(5, rows(a).size());
    }

    @Test
    public void tappingARowOpensItsAppDetails() throws Exception {
        CacheCActivity a = startWithThreeApps();
        ListView list = a.findViewById(R.id.apps_listview);
        // Position 0 is Camera, the largest cache in the default order.
        list.performItemClick(null, 0, 0);
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(Uri.parse("package:com.example.camera"), details.getData());
    }

    Intent longPressAction(CacheCActivity a, int item) {
        ListView list = a.findViewById(R.id.apps_listview);
        // The long-press must report it consumed the event, and the dialog it opens is titled with
        // that row's label.
        assertTrue("consumed", list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Camera", shadowOf(dialog).getTitle().toString());
        assertEquals(4, shadowOf(dialog).getItems().length);
        shadowOf(dialog).clickOnItem(item);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void longPressActionsStartTheirIntentsAndAFailedLaunchToasts() throws Exception {
        CacheCActivity a = startWithThreeApps();
        assertEquals(Intent.ACTION_DELETE, longPressAction(a, 0).getAction());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, longPressAction(a, 1).getAction());
        assertEquals("market://details?id=com.example.camera", longPressAction(a, 2).getDataString());
        ComponentName main = new ComponentName("com.example.camera", "com.example.camera.Main");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(main, launcher);
        assertEquals(main, longPressAction(a, 3).getComponent());
        // From here on, starting an activity that does not resolve fails, so the launch action's
        // failure path can be tested.
        shadowOf(app).checkActivities(true);
        shadowOf(a.getPackageManager()).removeActivity(main);
        // Once the launcher activity is removed, nothing is started and the failure is shown as a
        // toast.
        assertNull(longPressAction(a, 3));
        assertEquals("Swith To com.example.camera failed!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void packageRemovedLeavesTheListAndTheSavedNames() throws Exception {
        CacheCActivity a = startWithThreeApps();
        // The removal broadcast drops Browser from the list at once, although it is still
        // installed in the package manager.
        a.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.browser")));
        idle();
        assertEquals(Arrays.asList("Camera", "Atlas"), rows(a));
        screen.pause().resume();
        idleUntil(() -> !a.scanning);
        // A rescan after pause and resume leaves Browser out as well, because its name was also
        // dropped from the saved names.
        assertEquals(Arrays.asList("Camera", "Atlas"), rows(a));
    }

    @Test
    public void returningAfterAPauseScansOnlyTheSavedNames() throws Exception {
        CacheCActivity a = startWithThreeApps();
        // Docs is not among the saved names, so the resume scan does not find it.
        install("com.example.docs", "Docs", 300 * 1024);
        // Installing Atlas again raises its cache to 900KB, so it moves above Browser's 600KB in
        // descending size order.
        install("com.example.atlas", "Atlas", 900 * 1024);
        screen.pause().resume();
        idleUntil(() -> !a.scanning);
        assertEquals(Arrays.asList("Camera", "Atlas", "Browser"), rows(a));
    }

    @Test
    public void settingsSetTheAutoClearAlarmAndHideTheMinimumCacheOption() throws Exception {
        // With this flag set, the settings screen should leave out the minimum-cache-size option.
        setPref("prefs_minimam_cache_view", true);
        CacheCActivity a = startWithThreeApps();
        // Menu item 1 opens PrefsActivity.
        shadowOf(a).clickMenuItem(1);
        assertEquals(PrefsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        PrefsActivity p = Robolectric.buildActivity(PrefsActivity.class).setup().get();
        assertNull(p.findPreference("prefs_minimam_cache_size"));
        ListPreference autoTime = (ListPreference) p.findPreference("prefs_auto_time");
        // The value is in seconds: "3600" becomes a repeating alarm every 3600000 ms.
        autoTime.getOnPreferenceChangeListener().onPreferenceChange(autoTime, "3600");
        assertEquals(Long.valueOf(3600000L), alarms().get("AlarmRepeating"));
        // "0" cancels the repeating alarm.
        autoTime.getOnPreferenceChangeListener().onPreferenceChange(autoTime, "0");
        assertFalse(alarms().containsKey("AlarmRepeating"));
    }

    @Test
    public void statusBarIconShowsTheOngoingNotificationAndOffUnchecksAutoStart() throws Exception {
        PrefsActivity p = Robolectric.buildActivity(PrefsActivity.class).setup().get();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        CheckBoxPreference berShow = (CheckBoxPreference) p.findPreference("prefs_ber_show");
        // The first click checks the option and posts notification 0 as an ongoing notification.
        berShow.performClick(p.getPreferenceScreen());
        assertTrue((shadowOf(nm).getNotification(0).flags & android.app.Notification.FLAG_ONGOING_EVENT) != 0);
        // Auto-start is checked first so the test can see that turning the icon off also unchecks
        // it.
        p.autoStartPref.setChecked(true);
        berShow.performClick(p.getPreferenceScreen());
        assertNull(shadowOf(nm).getNotification(0));
        assertFalse(p.autoStartPref.isChecked());
    }

    @Test
    public void startSetsTheAutoClearAlarmAndTheThresholdAlarmWhileStorageIsLow() throws Exception {
        setPref("prefs_auto_time", "3600");
        // 150 of 1000 blocks free counts as low storage, which starts the threshold alarm.
        storage(1000, 150);
        startScreen();
        assertEquals(Long.valueOf(3600000L), alarms().get("AlarmRepeating"));
        // The threshold alarm repeats every 259200000 ms, which is 72 hours.
        assertEquals(Long.valueOf(259200000L), alarms().get("AlarmThresholdClean"));
    }

    @Test
    public void thresholdAlarmIsCancelledWhenStorageIsNotLowOrTheSettingIsOff() throws Exception {
        CacheCActivity.setThresholdCheckAlarm(app, true);
        // One more free block than the low-storage case, 151 of 1000, is not low, so starting the
        // screen cancels the alarm set above.
        storage(1000, 151);
        startScreen();
        assertFalse(alarms().containsKey("AlarmThresholdClean"));
        CacheCActivity.setThresholdCheckAlarm(app, true);
        // With this setting off, the alarm is cancelled even though storage is low.
        setPref("prefs_statas_bar", false);
        storage(1000, 100);
        startScreen();
        assertFalse(alarms().containsKey("AlarmThresholdClean"));
    }

    @Test
    public void adKeywordsMessageStoresOnlyNonBlankKeywords() throws Exception {
        CacheCActivity a = startScreen();
        // Message 258 carries a JSON object. The second message's blank keywords must not
        // overwrite the first's.
        a.uiHandler.obtainMessage(258, new JSONObject("{\"keywords\":\"cache,cleaner\"}")).sendToTarget();
        a.uiHandler.obtainMessage(258, new JSONObject("{\"keywords\":\"  \"}")).sendToTarget();
        idle();
        assertEquals("cache,cleaner", PreferenceManager.getDefaultSharedPreferences(a).getString("adkeywords", null));
    }
}
