/*
 * Static getters and setters over the default SharedPreferences, each bound to a fixed string key,
 * plus the settings screen built from R.xml.preference. Unset keys fall back to defaults: most
 * booleans default to false, but prefs_update, prefs_minimam_cache_size and prefs_statas_bar
 * default to true. The sort type defaults to 0 and the auto-clean interval to "0". Every setter
 * uses commit, so the write is done before it returns. The screen's listeners update the
 * notification and the clean alarm.
 */
package com.renbelia.cache_c;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;

public class PrefsActivity extends PreferenceActivity {

	private ListPreference autoTimePref;
	private CheckBoxPreference statusBarPref;
	private CheckBoxPreference berShowPref;
	/**
	 * This field is package-visible so that BerShowClickListener can uncheck it.
	 */
	CheckBoxPreference autoStartPref;
	private CheckBoxPreference minimumCacheSizePref;
	private CheckBoxPreference minimumCacheViewPref;
    
    public static void setSortType(Context context, int type){
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	prefs.edit().putInt("prefs_sort_type", type).commit();
    }
    
    public static void setActivityEnabled(Context context, boolean bool){
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	prefs.edit().putBoolean("prefs_activity", bool).commit();
    }
    
    public static boolean isAutoStart(Context context){
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	return prefs.getBoolean("prefs_auto_start", false);
    }
    
    public static void setMinimumCacheView(Context context, boolean bool){
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	prefs.edit().putBoolean("prefs_minimam_cache_view", bool).commit();
    }
    /**
     * This is read by AppUtils.showNotification and BerShowClickListener; while unset it is false,
     * so no notification is posted.
     */
    public static boolean isBerShown(Context context){
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	return prefs.getBoolean("prefs_ber_show", false);
    }
    
    public static void setStatusBarEnabled(Context context, boolean enabled){
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	prefs.edit().putBoolean("prefs_statas_bar", enabled).commit();
    	// Saves the flag first, then sets or cancels the threshold alarm to match.
    	if (enabled)
    		CacheCActivity.setThresholdCheckAlarm(context, true);
    	else
    		CacheCActivity.cancelThresholdAlarm(context);
    }
    public static boolean isClearOnExit(Context context){
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	return prefs.getBoolean("prefs_exit_clear", false);
    }
    
    public static boolean isClearOnStart(Context context){
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	return prefs.getBoolean("prefs_start_clear", false);
    }
    public static boolean isSaveSortType(Context context){
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	return prefs.getBoolean("prefs_save_sort_type", false);
    }
    /**
     * The default of 0 is the size-descending order in AppListAdapter's sort types.
     */
    public static int getSortType(Context context){
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	return prefs.getInt("prefs_sort_type", 0);
    }
    
    public static boolean isActivityEnabled(Context context){
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	return prefs.getBoolean("prefs_activity", false);
    }
    public static boolean isMinimumCacheView(Context context){
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	return prefs.getBoolean("prefs_minimam_cache_view", false);
    }
    public static boolean isUpdateCheckEnabled(Context context){
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	return prefs.getBoolean("prefs_update", true);
    }
    public static int getAutoTime(Context context){
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	// The interval is saved as a string, the form the list preference uses, and parsed here; a
    	// non-numeric value throws NumberFormatException. The default "0" makes the service skip
    	// ClearAllCache requests.
    	String str = prefs.getString("prefs_auto_time", "0");
    	return Integer.parseInt(str);
    }
    /**
     * The method returns the count from before the increment, so the first call returns 0 and
     * stores 1. The read and the write are separate steps and are not atomic.
     */
    public static int incrementTimesApp(Context context){
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	int timesApp = prefs.getInt("times_app", 0);
    	prefs.edit().putInt("times_app", timesApp+1).commit();
    	return timesApp;
    }
   
    public static boolean isMinimumCacheSizeEnabled(Context context){
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	return prefs.getBoolean("prefs_minimam_cache_size", true);
    }
    
    public static boolean isStatusBarEnabled(Context context){
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	return prefs.getBoolean("prefs_statas_bar", true);
    }
    
    public static boolean isAdvanced(Context context){
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	return prefs.getBoolean("prefs_advance", false);
    }
    
    public static boolean toggleAdvanced(Context context){
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	// The flag is read with the same false default as isAdvanced, flipped, saved, and the new
    	// value is returned.
    	boolean isAdv = !isAdvanced(context);
    	prefs.edit().putBoolean("prefs_advance", isAdv).commit();
    	return isAdv;
    }

  
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.addPreferencesFromResource(R.xml.preference);

        // These keys must exist in R.xml.preference. The lookups are cast and later used without
        // null checks, so a missing key fails with an exception.
        autoStartPref = (CheckBoxPreference) findPreference("prefs_auto_start");
        berShowPref = (CheckBoxPreference) findPreference("prefs_ber_show");

        minimumCacheSizePref = (CheckBoxPreference) findPreference("prefs_minimam_cache_size");
        
        
        // The minimum cache size option is hidden unless prefs_minimam_cache_view is set; its
        // saved value is left untouched.
        if (!isMinimumCacheView(this)){
        	PreferenceCategory cate = (PreferenceCategory) findPreference("prefs_cache_cate");
        	cate.removePreference(minimumCacheSizePref);
        	
        }
        
        berShowPref.setOnPreferenceClickListener(new BerShowClickListener(this));	
        autoTimePref = (ListPreference) findPreference("prefs_auto_time");
        // Changing the auto-clean interval reschedules the cache clean alarm through this
        // listener.
        autoTimePref.setOnPreferenceChangeListener(new SortTypeChangeListener(this));	

    }

	@Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
