/*
 * Opens the activity's options menu each time the attached view is clicked.
 */
package com.renbelia.cache_c;

import android.view.View;

class OpenMenuClickListener implements View.OnClickListener {
	final CacheCActivity activity;

	OpenMenuClickListener(CacheCActivity a) {
		    activity = a;
	}

	@Override
	public void onClick(View v) {
        activity.openOptionsMenu();
	}
}
