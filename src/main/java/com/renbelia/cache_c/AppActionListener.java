/*
 * Carries out the choice made in the long-press dialog for one app. The item index picks
 * uninstall, app settings, store page or launch, each acting on the package in the activity's
 * extraInfo map, which AppItemLongClickListener filled just before showing the dialog.
 */
package com.renbelia.cache_c;

import android.content.DialogInterface;
import android.widget.Toast;

class AppActionListener implements DialogInterface.OnClickListener {
	final AppItemLongClickListener parent;
	
    AppActionListener(AppItemLongClickListener p) {
    	parent = p;
	}

    @Override
	public void onClick(DialogInterface dialog, int item) {
		String packageName;
	    String appName;

        // The package comes from the row the user long-pressed, stored by the long-click listener
        // before the dialog opened.
        packageName = (String) parent.activity.extraInfo.get("AppPackageName");
        appName = (String) parent.activity.extraInfo.get("AppName");
        switch (item) {
            case 0:
            	AppUtils.uninstallApp(parent.activity, packageName);
                break;
              
            case 1:
            	AppUtils.openAppSettings(parent.activity, packageName);
                break;
                
            case 2:
            	AppUtils.openStorePage(parent.activity, packageName);
                break;

            case 3:
            	// A return of 0 from launchApp is treated as failure and reported with a short
            	// toast.
            	if (AppUtils.launchApp(parent.activity, packageName) == 0)
            		Toast.makeText(parent.activity, "Swith To " + packageName + " failed!", Toast.LENGTH_SHORT).show();
                  break;
        }
    }
}
