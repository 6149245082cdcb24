/*
 * Stand-in for the ad SDK's view class, which no registry serves: an ad service is not rebuilt
 * here. CacheCActivity only declares a field of this type, so the class is empty.
 */
package com.google.ads;

public class AdView {
}
