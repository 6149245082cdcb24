/*
 * Reports one package's stats to totalCacheSize through the shared sizeDone flag and sizeStats,
 * ignoring succeeded.
 */
package com.renbelia.cache_c;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

class SizeStatsCallback extends IPackageStatsObserver.Stub
{
	@Override
	public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
	{
		CacheCActivity.sizeStats = pStats;
		CacheCActivity.sizeDone = true;
	}
}
