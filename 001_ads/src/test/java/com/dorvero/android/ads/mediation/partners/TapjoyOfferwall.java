/*
 * Lets tests read the offerwall object passed in localExtras through the static offerwall field,
 * since the selector creates the instance. loadAd reports success at once, and getCurrency always
 * reports 5 whatever app id, key or context it gets.
 */
package com.dorvero.android.ads.mediation.partners;

import android.content.Context;

import com.dorvero.android.ads.wallet.WalletListener;

import java.util.Map;

/**
 * A test offerwall adapter under the name the selector looks for: it keeps the offerwall that
 * reaches it and answers each currency fetch with the points of one app id.
 */
public class TapjoyOfferwall extends VmaxCustomAd {

	public static Object offerwall;

	@Override
	public void loadAd(Context context, VmaxCustomAdListener listener, Map<String, Object> localExtras, Map<String, Object> serverExtras) {
		offerwall = localExtras.get("offerwall");
		listener.onAdLoaded();
	}

	public void getCurrency(WalletListener listener, String appId, String secretKey, Context context) {
		listener.onUpdateVirtualCurrency(5);
	}

	@Override
	public void showAd() { }

	@Override
	public void onInvalidate() { }
}
