/*
 * Receives one package's size result during a scan, adds the package as a row when it holds cache,
 * and then calls scanNextPackage so the next query starts. A pending stop instead ends the scan
 * without requesting another package.
 */
package com.renbelia.cache_c;

import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;

import java.util.Map;

class PackageSizeCallback extends IPackageStatsObserver.Stub
{
	final CacheCActivity activity;
	Context context;
	
	PackageSizeCallback(CacheCActivity act, Context appContext)
	{
		activity = act;
		context = appContext;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
	{
		// Clears the scan state and sends the end message; the remaining queue is left as it is.
		if (activity.stopRequested) {
			activity.resultList = null;
			activity.scanning = false;
			activity.uiHandler.sendEmptyMessage(1048584);
			return;
		}
		// With the two-argument method, any positive cache counts. With the user-id method, a size
		// of exactly 12288 is also left out while the minimum cache size preference is on.
		// Accepted packages that are still installed are saved, added to cacheTotal and appended as rows.
		if (pStats.cacheSize > 0 && CacheCActivity.sizeInfoMethod != null) {
			try {
				Map aInfo = activity.getAppInfo(pStats.packageName);
				activity.savePackageName(pStats.packageName);
				activity.cacheTotal += pStats.cacheSize;
				aInfo
						.put("AppSize", AppUtils.formatSize(pStats.cacheSize));
				aInfo.put("AppSizeValue", pStats.cacheSize);
				activity.resultList.add(aInfo);
			} catch (PackageManager.NameNotFoundException ignored) {
			}
		}else if (CacheCActivity.sizeInfoMethodWithUser != null
				&& ((pStats.cacheSize > 0
						&& !PrefsActivity.isMinimumCacheSizeEnabled(activity)) || (PrefsActivity
						.isMinimumCacheSizeEnabled(activity)
						&& pStats.cacheSize > 0 && pStats.cacheSize != 12288))) {
			try {
				Map aInfo = activity.getAppInfo(pStats.packageName);
				activity.savePackageName(pStats.packageName);
				activity.cacheTotal += pStats.cacheSize;
				aInfo
						.put("AppSize", AppUtils.formatSize(pStats.cacheSize));
				aInfo.put("AppSizeValue", pStats.cacheSize);
				activity.resultList.add(aInfo);
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		// Runs for every result, whether it was added or not, so the queue keeps moving.
		activity.scanNextPackage();
	}
}
