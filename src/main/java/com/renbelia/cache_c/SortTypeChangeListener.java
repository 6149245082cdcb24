/*
 * Handles changes to the automatic clean interval. The new value is parsed as an integer, falling
 * back to 0 when it is not one, and the cache clean alarm is rescheduled. Returning true accepts
 * the change.
 */
package com.renbelia.cache_c;

import android.preference.Preference;

		class SortTypeChangeListener implements Preference.OnPreferenceChangeListener {

			final PrefsActivity prefsActivity;
			SortTypeChangeListener(PrefsActivity act){
				this.prefsActivity = act;
			}
			public boolean onPreferenceChange(Preference pref, Object newVal) {
			
				int interval = 0;
				try {
					interval = Integer.valueOf(""+newVal);
				}catch (Exception e){

				}
				CacheCActivity.setCacheCleanAlarm(prefsActivity, interval);
				return true;

			}
		}
