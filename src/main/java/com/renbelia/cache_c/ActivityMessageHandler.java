/*
 * Handles messages posted to the main activity's UI handler and keeps CacheCActivity's shared
 * fields in step with them. These fields are isExiting, freeSpaceBefore, cacheTotal, cacheAppList,
 * loading and appAdapter. The switch on msg.what covers clean start and finish, list delivery,
 * load end, list clearing, sort changes, package removal, keyword JSON and load progress. Each
 * case reads its payload from a different place: msg.obj, msg.arg1 or the data Bundle. Sort
 * changes arrive from SortDialogClickListener with a SORT_TYPE int.
 */
package com.renbelia.cache_c;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class ActivityMessageHandler extends Handler {
	final CacheCActivity activity;
	ActivityMessageHandler(CacheCActivity activity){
		this.activity = activity;
	}
	public void handleMessage(Message msg){
		switch(msg.what) {
		case 1048587:
			
			// Clearing isExiting before the clean starts makes the finish case reload the list
			// instead of closing the activity.
			activity.isExiting=false;
			activity.startCleanTask();
			break;
			
		case 1048586:

			long afterSize = AppUtils.getAvailableStorage(activity);
			// Freed space is the storage now available minus the figure the activity saved
			// earlier. For example, 100 MB before and 130 MB after gives a toast of "30.0MB". The
			// result can be negative if free space shrank in the meantime, so it is clamped to
			// zero.
			long freeMem = afterSize - activity.freeSpaceBefore;
			if (freeMem<0){
				freeMem = 0;
			}
			Toast.makeText(activity, activity.getString(R.string.toast_free)+" "+AppUtils.formatSize(freeMem)+" "+activity.getString(R.string.toast_cache), Toast.LENGTH_SHORT).show();

			activity.cacheTotal = 0;

			// The activity closes only when this clean was started for exiting and the
			// clear-on-exit preference is on; otherwise the list is loaded again.
			if (activity.isExiting && PrefsActivity.isClearOnExit(activity)){
				activity.finish();
			}else{
				activity.beginLoading();
			}
			activity.updateTitle();
			activity.updateMemoryBar();


			break;
		case 1048583:
			// msg.obj must be a List, and it replaces the activity's list before the current
			// filter is applied to it.
			activity.cacheAppList = (List)msg.obj;
			activity.applyFilter();

			if (activity.cacheAppList!=null && activity.cacheAppList.size()!=0){
				activity.updateTitle();
			}
		
			break;
		case 1048584:

			activity.setProgressBarIndeterminateVisibility(false);
			
			if (activity.cacheAppList!=null && activity.cacheAppList.size()!=0){
				activity.updateTitle();
			}
			activity.loading = false;
			break;
		case 1048585:
			if (activity.appAdapter!=null)
				activity.appAdapter.clearItems();
			activity.updateTitle();
			activity.updateMemoryBar();	
			
			break;
		case 1048577:
			// The sort type is written to preferences here only when the save-sort preference is
			// on, while the adapter is re-sorted either way.
			int sortType = msg.getData().getInt("SORT_TYPE");
			if (PrefsActivity.isSaveSortType(activity))
				PrefsActivity.setSortType(activity,sortType);
			if (activity.appAdapter!=null)
				activity.appAdapter.setSortType(sortType);
			break;
		case 1048582:
			String pName = msg.getData().getString("PackageName");
			AppUtils.logDebug("CacheCActivity", "--uninstalled: "+pName);
			if (activity.appAdapter!=null)
				activity.appAdapter.removePackage(pName);
			// The package is dropped from both the adapter and the activity's own records.
			activity.removePackageName(pName);
			break;
		case 1048581:
			String pName2 = msg.getData().getString("PackageName");
			AppUtils.logDebug("CacheCActivity", "--installed: "+pName2);
			break;
		case 258:
			// stores non-blank ad keywords from the received JSON
			if (msg.obj!=null){
				JSONObject json = (JSONObject) msg.obj;
				if (json.has("keywords")){
					try {
						String keywords = json.getString("keywords");
						if (!keywords.trim().equals("")){
							AppUtils.setStringPreference(activity, "adkeywords", keywords);
						}
					}
					catch (JSONException e) {
						// A JSONException from getString is printed and the stored keywords stay
						// unchanged.
						e.printStackTrace();
					}
				}
			}
			
			break;
		case 1048588:
			// arg1 carries the progress value passed through to the activity.
			activity.updateLoadingProgress(msg.arg1);
			break;
		
		}
	}
}
