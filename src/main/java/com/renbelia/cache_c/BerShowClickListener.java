/*
 * When the status-bar preference is clicked, the notification is posted or cancelled to match the
 * saved value. Unchecking it also unchecks auto start. Returning false leaves the default click
 * handling in place.
 */
package com.renbelia.cache_c;

import android.preference.Preference;

class BerShowClickListener implements Preference.OnPreferenceClickListener{
	final PrefsActivity prefsActivity;
	BerShowClickListener(PrefsActivity act){
		prefsActivity = act;
	}

	public boolean onPreferenceClick(Preference arg0) {
		if (PrefsActivity.isBerShown(prefsActivity)){
			AppUtils.showNotification(prefsActivity);
		}else {
			prefsActivity.autoStartPref.setChecked(false);
			AppUtils.cancelNotification(prefsActivity);
		}

		return false;
	}
}
