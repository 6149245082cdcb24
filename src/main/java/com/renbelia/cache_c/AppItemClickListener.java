/*
 * Opens the system settings screen for the app on a tapped list row; the row is a map fetched from
 * the activity's adapter by position and keyed by "AppPackageName".
 */
package com.renbelia.cache_c;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

class AppItemClickListener implements AdapterView.OnItemClickListener {
	final CacheCActivity activity;

	AppItemClickListener(CacheCActivity a) {
		    activity = a;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView parent, View view, int pos, long id) {
		Map<String, Object> item = (Map<String, Object>) activity.appAdapter.getItem(pos);
		AppUtils.openAppSettings(activity, (String) item.get("AppPackageName"));
	}
}
