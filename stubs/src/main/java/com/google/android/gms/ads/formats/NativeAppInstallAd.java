// Stand-in for Google Mobile Ads' NativeAppInstallAd (the API GooglePlayServicesNative calls): an app-install ad's assets.
package com.google.android.gms.ads.formats;

import java.util.List;

public class NativeAppInstallAd extends NativeAd {
	private final Image icon;
	private final Double starRating;
	private final String store;
	private final String price;

	/**
	 * The SDK's class is abstract and filled by its loader; here a public constructor sets the
	 * assets.
	 */
	public NativeAppInstallAd(String headline, String body, String callToAction, List<Image> images, Image icon,
			Double starRating, String store, String price) {
		super(headline, body, callToAction, images);
		this.icon = icon;
		this.starRating = starRating;
		this.store = store;
		this.price = price;
	}

	public Image getIcon() { return icon; }
	public Double getStarRating() { return starRating; }
	public String getStore() { return store; }
	public String getPrice() { return price; }

	public interface OnAppInstallAdLoadedListener {
		void onAppInstallAdLoaded(NativeAppInstallAd ad);
	}
}
