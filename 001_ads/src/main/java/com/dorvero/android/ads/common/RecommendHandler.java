/*
 * Handles a recommended-ad HTTP response. An empty or whitespace-only body reports a no-inventory
 * failure to the loader's ad view. Otherwise the loader is marked native and unmediated and given
 * a NativeAdContent built from the trimmed body and headers, and the callback then receives that
 * same trimmed body.
 */
package com.dorvero.android.ads.common;

import android.util.Log;

import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.request.HttpUtils;

import java.util.Map;

/**
 * Response Handler for recommended ads.
 */
final class RecommendHandler implements HttpUtils.ResponseListener {

	private AdLoader owner;

	private AdContent.ObjectCallback callback;

	private VmaxAdView view;

	RecommendHandler(AdLoader loader, AdContent.ObjectCallback callback,
			VmaxAdView view) {
		this.owner = loader;
		this.callback = callback;
		this.view = view;
	}

	@Override
	public final void onResponse(Object result, Map responseHeaders) {
		// Assumes the HTTP layer delivers the body as a String; a null body goes to the failure
		// branch.
		final String response = (String) result;

		if (response == null || response.trim().equals("")) {
			owner.adView.didFailedToLoadAd("No Ad in Inventory");
		} else {

			Log.d("vmax",
					"Recommend AD Response headers = "
							+ responseHeaders.toString());
			Log.d("vmax", "Recommend AD Response  = " + response);
			Log.i("vmax", "Vserv Recommended Native Ad");
			owner.nativeAd = true;
			owner.mediated = false;
			owner.adContent = new NativeAdContent(response.trim(), responseHeaders,
					callback, view);
			// The callback receives the trimmed body, the same text given to NativeAdContent.
			callback.accept(response.trim());
		}
	}
}
