/*
 * A static switch, read by AppUtils.getStoreUrlPrefix, that picks the store link prefix.
 */
package com.renbelia.cache_c;

public class StoreConfig {
	public static boolean useAmazonStore = false;
}
