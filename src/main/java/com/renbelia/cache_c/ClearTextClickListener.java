/*
 * Empties the activity's search box text on each click of the attached view.
 */
package com.renbelia.cache_c;

import android.view.View;

class ClearTextClickListener implements View.OnClickListener {
	final CacheCActivity activity;
	
	ClearTextClickListener(CacheCActivity a) {
		    activity = a;
	}

	@Override
    public void onClick(View v) {
		activity.searchBox.setText("");
    }
}
