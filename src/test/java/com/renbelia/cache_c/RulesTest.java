/*
 * Tests the small rules underneath the screen: the saved package-name list, size formatting, sort
 * orders, row colours by cache size, loading-progress text, auto-clear interval parsing, and the
 * low-storage test. Most tests build the state directly through the activity's members, such as
 * savePackageName, appAdapter and updateLoadingProgress, after startScreen has finished loading.
 * Alarm checks go through alarms in the base class.
 */
package com.renbelia.cache_c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.ListPreference;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RulesTest extends DeviceTestBase {
    static String saved(CacheCActivity a) {
        // Reads the comma-joined names straight from the CachedPackageName store.
        return a.getSharedPreferences("CachedPackageName", 0).getString("pNameList", null);
    }

    @Test
    public void savedNamesMatchWholeEntriesOnly() throws Exception {
        CacheCActivity a = startScreen();
        for (String name : Arrays.asList("a", "bc", "d", "b", "bc", "a", "d"))
            a.savePackageName(name);
        // Duplicates are skipped, but "b" is still added although "bc" is present, so entries
        // match only as whole names.
        assertEquals("a,bc,d,b", saved(a));
        a.removePackageName("bc");
        // Removing "b" must not touch "d" or any other entry containing that letter.
        a.removePackageName("b");
        a.savePackageName("e");
        assertEquals("a,d,e", saved(a));
        for (String name : Arrays.asList("a", "d", "e"))
            a.removePackageName(name);
        a.savePackageName("x");
        // After every name has been removed, a new name is stored alone with no leading comma.
        assertEquals("x", saved(a));
    }

    @Test
    public void sizesAreFormattedInPowersOf1024() {
        // Values under 1024 are still shown in KB: 512 / 1024 = 0.5.
        assertEquals("0.5KB", AppUtils.formatSize(512));
        // 1572864 / 1048576 = 1.5, so the value is shown in MB.
        assertEquals("1.5MB", AppUtils.formatSize(1572864));
        assertEquals("3.0GB", AppUtils.formatSize(3L * 1024 * 1024 * 1024));
    }

    @Test
    public void sortTypesOrderBySizeOrNameIgnoringCaseAndRemovalSurvivesFilters() throws Exception {
        install("com.example.atlas", "atlas", 2 * 1024 * 1024);
        install("com.example.browser", "Browser", 60 * 1024);
        install("com.example.camera", "Camera", 10 * 1024);
        CacheCActivity a = startScreen();
        // The default order is by size, descending: 2MB, 60KB, then 10KB.
        assertEquals(Arrays.asList("atlas", "Browser", "Camera"), rows(a));
        a.appAdapter.setSortType(3);
        // The lower-case "atlas" comes last under type 3 even though lower-case letters sort after
        // upper-case ones in plain character order.
        assertEquals(Arrays.asList("Camera", "Browser", "atlas"), rows(a));
        a.appAdapter.removePackage("com.example.browser");
        // Re-filtering with an empty keyword rebuilds the rows from the full set, and the removed
        // app must stay gone.
        a.appAdapter.filter("");
        assertEquals(Arrays.asList("Camera", "atlas"), rows(a));
    }

    @Test
    public void rowSizeColoursFollowTheCacheThresholds() throws Exception {
        install("com.example.camera", "Camera", 500 * 1024);
        install("com.example.browser", "Browser", 50 * 1024);
        // Atlas sits one byte under 50KB, which gives it the third colour while Browser at exactly
        // 50KB keeps the second.
        install("com.example.atlas", "Atlas", 50 * 1024 - 1);
        CacheCActivity a = startScreen();
        ListView list = a.findViewById(R.id.apps_listview);
        int[] colours = {0xFFD0544A, 0xFFD0A646, 0xFF62B43F};
        for (int i = 0; i < 3; i++)
            assertEquals(colours[i], ((TextView) list.getAdapter().getView(i, null, list)
                    .findViewById(R.id.app_size)).getCurrentTextColor());
    }

    @Test
    public void loadingProgressPadsTheCountToTheTotalsWidth() throws Exception {
        CacheCActivity a = startScreen();
        TextView loading = a.findViewById(R.id.loading_txtview);
        // The total is set directly so that the padding width is 3 digits.
        a.totalCount = 250;
        a.updateLoadingProgress(10);
        assertEquals("Loading…   10/250", loading.getText().toString());
        // A count above the total is ignored, leaving the text unchanged.
        a.updateLoadingProgress(1000);
        assertEquals("Loading…   10/250", loading.getText().toString());
    }

    @Test
    public void autoClearIntervalRules() throws Exception {
        // An alarm set earlier with 60 seconds repeats every 60000 ms.
        CacheCActivity.setCacheCleanAlarm(app, 60);
        setPref("prefs_auto_time", "-1");
        // A stored "-1" leaves the existing alarm untouched when the screen starts.
        startScreen();
        assertEquals(Long.valueOf(60000L), alarms().get("AlarmRepeating"));
        PrefsActivity p = Robolectric.buildActivity(PrefsActivity.class).setup().get();
        ListPreference autoTime = (ListPreference) p.findPreference("prefs_auto_time");
        // A value that is not a number is still accepted by the listener, but it cancels the
        // alarm.
        assertTrue(autoTime.getOnPreferenceChangeListener().onPreferenceChange(autoTime, "soon"));
        assertFalse(alarms().containsKey("AlarmRepeating"));
    }

    @Test
    public void storageWithNoTotalIsNotLow() {
        // With zero total blocks there is no share to compare, and the check reports that storage
        // is not low.
        storage(0, 0);
        assertFalse(CacheCActivity.isLowStorage(app));
    }
}
