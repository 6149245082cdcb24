package com.renbelia.cache_c;

import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;

/**
 * The start: plays a device with a few apps holding cache, one holding none, and half its
 * storage free, launches CacheCActivity and prints what the screen shows.
 */
public class StartExample extends DeviceTestBase {
    @Test
    public void start() throws Exception {
        install("com.example.camera", "Camera", 3 * 1024 * 1024);
        install("com.example.browser", "Browser", 700 * 1024);
        install("com.example.notes", "Notes", 40 * 1024);
        install("com.example.clock", "Clock", 0);
        storage(2_000_000, 600_000);
        CacheCActivity a = startScreen();
        System.out.println(a.getTitle());
        ListView list = a.findViewById(R.id.apps_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Map row = (Map) list.getAdapter().getItem(i);
            System.out.println("  " + row.get("AppName") + "  " + row.get("AppSize"));
        }
        System.out.println(((TextView) a.findViewById(R.id.total_mem_txt)).getText());
        System.out.println(((TextView) a.findViewById(R.id.free_mem_txt)).getText());
    }
}
