package com.renbelia.cache_c;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends DeviceTestBase {
    @Test
    public void startListsAppsWithCacheSortedByStoredType() throws Exception {
        install("com.example.camera", "Camera", 2 * 1024 * 1024);
        install("com.example.browser", "Browser", 600 * 1024);
        install("com.example.atlas", "Atlas", 10 * 1024);
        install("com.example.empty", "Empty", 0);
        setPref("prefs_sort_type", 2);
        CacheCActivity a = startScreen();
        assertEquals(Arrays.asList("Atlas", "Browser", "Camera"), rows(a));
        assertEquals("Cache C - Total 3 apps", a.getTitle().toString());
        ListView list = a.findViewById(R.id.apps_listview);
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("2.0MB", ((TextView) row.findViewById(R.id.app_size)).getText().toString());
        assertEquals("Total: 3.9MB", ((TextView) a.findViewById(R.id.total_mem_txt)).getText().toString());
        assertEquals("Free: 2.0MB", ((TextView) a.findViewById(R.id.free_mem_txt)).getText().toString());
    }

    @Test
    public void startWithNoCacheShowsTheNoCacheText() throws Exception {
        install("com.example.empty", "Empty", 0);
        CacheCActivity a = startScreen();
        assertEquals("No app holds cache", ShadowToast.getTextOfLatestToast());
        assertEquals("No app holds cache", ((TextView) a.findViewById(R.id.loading_txtview)).getText().toString());
    }
}
