/*
 * Filters the activity's app list as the search text changes; only onTextChanged does any work.
 */
package com.renbelia.cache_c;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {
	final CacheCActivity activity;
	
	SearchTextWatcher(CacheCActivity activity) {
		    this.activity = activity;
	}

	@Override
    public void afterTextChanged(Editable s) {
		;
    }

	@Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		;
    }

	@Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String text;
       
        text = s.toString();
        // The adapter may not exist yet, so text changes made before it is set are skipped.
        if (activity.appAdapter != null) {
            // Text equal to the app_search string resource is treated as an empty query rather
            // than as a search term.
            if (text.equals(activity.getString(R.string.app_search)))
            	text = "";
            activity.appAdapter.filter(text);
        }
    }
}
