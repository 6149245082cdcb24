/*
 * Maps each alarm action set by CacheCActivity to a command string for
 * CacheCService.startCacheService; an action not listed here does nothing.
 */
package com.renbelia.cache_c;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BroadReceive extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent.getAction().equals("AlarmRepeating"))
			CacheCService.startCacheService(context, "ClearAllCache");
		else if (intent.getAction().equals("AlarmThresholdClean"))
			CacheCService.startCacheService(context, "AlarmThresholdCheck");
		else if (intent.getAction().equals("AlarmRefreshWidget"))
			CacheCService.startCacheService(context, "com.renbelia.cache_c.ACTION_STARTWIDGET_BY_ALARM");
 	}
}
