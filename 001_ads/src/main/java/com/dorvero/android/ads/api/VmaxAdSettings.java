/*
 * Holds three string key constants; the final class has no other members.
 */
package com.dorvero.android.ads.api;

public final class VmaxAdSettings {
	
	public static final String AdSettings_admob_nativeAdSize="admob_nativeAdSize";
	public static final String AdSettings_sbd="sbd";
	public static final String AdSettings_scale="scale";
	
}
