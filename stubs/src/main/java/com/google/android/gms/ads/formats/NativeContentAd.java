// Stand-in for Google Mobile Ads' NativeContentAd (the API GooglePlayServicesNative calls): a content ad's assets.
package com.google.android.gms.ads.formats;

import java.util.List;

public class NativeContentAd extends NativeAd {
	private final Image logo;
	private final String advertiser;

	/**
	 * The SDK's class is abstract and filled by its loader; here a public constructor sets them.
	 */
	public NativeContentAd(String headline, String body, String callToAction, List<Image> images, Image logo,
			String advertiser) {
		super(headline, body, callToAction, images);
		this.logo = logo;
		this.advertiser = advertiser;
	}

	public Image getLogo() { return logo; }
	public String getAdvertiser() { return advertiser; }

	public interface OnContentAdLoadedListener {
		void onContentAdLoaded(NativeContentAd ad);
	}
}
