/*
 * Stores a size query's stats in CacheCActivity.lastStats and sets statsDone, ignoring the
 * succeeded flag.
 */
package com.renbelia.cache_c;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

class CacheStatsCallback extends IPackageStatsObserver.Stub
{
	@Override
	public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
	{
			CacheCActivity.lastStats = pStats;
			CacheCActivity.statsDone = true;
	}
}
