// Stand-in for Google Mobile Ads' AdLoader (the API GooglePlayServicesNative calls): loadAd hands the listener of its kind
// the ad set for its ad unit id with setAd (called by a test or the example), else onAdFailedToLoad(3), no fill.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AdLoader {
	private static final Map<String, NativeAd> ADS = Collections.synchronizedMap(new HashMap<String, NativeAd>());

	private final String adUnitId;
	private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
	private NativeContentAd.OnContentAdLoadedListener contentListener;
	private AdListener adListener;

	private AdLoader(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/** The ad served for adUnitId from now on; null means no fill. */
	public static void setAd(String adUnitId, NativeAd ad) {
		ADS.put(adUnitId, ad);
	}

	static NativeAd getAd(String adUnitId) {
		return ADS.get(adUnitId);
	}

	/**
	 * Calls back synchronously inside loadAd with no network request, whereas the real AdLoader
	 * loads asynchronously and calls back later.
	 */
	public void loadAd(AdRequest request) {
		NativeAd ad = getAd(adUnitId);
		if (ad instanceof NativeAppInstallAd && appInstallListener != null)
			appInstallListener.onAppInstallAdLoaded((NativeAppInstallAd) ad);
		else if (ad instanceof NativeContentAd && contentListener != null)
			contentListener.onContentAdLoaded((NativeContentAd) ad);
		else
			adListener.onAdFailedToLoad(3);
	}

	public static class Builder {
		private final AdLoader loader;

		public Builder(Context context, String adUnitId) { loader = new AdLoader(adUnitId); }
		public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener l) { loader.appInstallListener = l; return this; }
		public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener l) { loader.contentListener = l; return this; }
		public Builder withAdListener(AdListener l) { loader.adListener = l; return this; }
		/**
		 * The options are dropped, whereas the real builder applies them to the loaded ads.
		 */
		public Builder withNativeAdOptions(NativeAdOptions options) { return this; }
		public AdLoader build() { return loader; }
	}
}
