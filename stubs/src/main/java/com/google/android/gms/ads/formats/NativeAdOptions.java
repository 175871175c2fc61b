// Stand-in for Google Mobile Ads' NativeAdOptions (the API GooglePlayServicesNative calls): the default options only.
package com.google.android.gms.ads.formats;

public class NativeAdOptions {
	/**
	 * No setters, unlike the real builder.
	 */
	public static class Builder {
		public NativeAdOptions build() { return new NativeAdOptions(); }
	}
}
