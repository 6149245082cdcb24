/*
 * On a long press of an app row, stores that row's map in the activity's shared extraInfo field,
 * then shows a dialog titled with the app name and scaled icon whose items are handled by
 * AppActionListener reading the same field.
 */
package com.renbelia.cache_c;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

class AppItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final CacheCActivity activity;

	AppItemLongClickListener(CacheCActivity a) {
		    activity = a;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int pos, long id) {
		AlertDialog.Builder builder = null;
		AlertDialog appActionDialog = null;
	    Drawable icon;

	    // Must be assigned before the dialog is shown, because AppActionListener reads the package
	    // from this field when an item is picked.
	    activity.extraInfo = (Map<String, Object>) activity.appAdapter.getItem(pos);

        builder = new AlertDialog.Builder(activity);
        icon = (Drawable) activity.extraInfo.get("AppIcon");
        builder.setIcon(AppUtils.scaleDrawable(icon, 48, 48));
		builder.setTitle((String) activity.extraInfo.get("AppName"));
        builder.setItems(R.array.app_tap_item, new AppActionListener(this));
		appActionDialog = builder.create();
        appActionDialog.show();
		// Returning true consumes the event, so no normal click follows.
		return true;
	}
}
