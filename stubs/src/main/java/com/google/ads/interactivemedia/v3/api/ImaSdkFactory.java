// Stand-in for Google IMA v3's ImaSdkFactory (the API VMAXVideoPlayerController calls): makes the loader, container
// and request.
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;

public class ImaSdkFactory {
	private static final ImaSdkFactory INSTANCE = new ImaSdkFactory();

	public static ImaSdkFactory getInstance() { return INSTANCE; }
	public AdsLoader createAdsLoader(Context context) { return new AdsLoader(context); }
	public AdDisplayContainer createAdDisplayContainer() { return new AdDisplayContainer(); }
	public AdsRequest createAdsRequest() { return new AdsRequest(); }
}
