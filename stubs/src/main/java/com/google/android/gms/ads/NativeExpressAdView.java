// Stand-in for Google Mobile Ads' NativeExpressAdView (the API GooglePlayServicesNative calls): loadAd reports onAdLoaded
// when an ad is set for its ad unit id (AdLoader.setAd), else onAdFailedToLoad(3), no fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressAdView extends FrameLayout {
	private AdSize adSize;
	private String adUnitId;
	private AdListener adListener;

	public NativeExpressAdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) { this.adSize = adSize; }
	public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }
	public void setAdListener(AdListener adListener) { this.adListener = adListener; }

	/**
	 * Calls back at once and shows nothing, whereas the real view loads and renders an ad.
	 */
	public void loadAd(AdRequest request) {
		if (AdLoader.getAd(adUnitId) != null)
			adListener.onAdLoaded();
		else
			adListener.onAdFailedToLoad(3);
	}
}
