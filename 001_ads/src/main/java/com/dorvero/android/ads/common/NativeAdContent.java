/*
 * Filters an ad response before AdContent keeps it. The X-VSERV-MARKUP header is compared with
 * whether the view is a native ad. Only a matching pair is kept: its headers always, and its body
 * only outside mediation, both through setContent and setHeaders. A mismatch is logged, and
 * outside mediation native markup on a non-native view also halts refresh.
 */
package com.dorvero.android.ads.common;

import android.text.TextUtils;
import android.util.Log;

import com.dorvero.android.ads.api.VmaxAdView;

import java.util.Map;

/**
 * Class handling Native ad functionality
 */
public final class NativeAdContent extends AdContent {

	/**
	 * Native ad constructor
	 * 
	 * @param content
	 *            - String response containing native ad contents
	 * @param headers
	 *            - Response headers
	 * @param callback
	 *            - callback Object containing results
	 */
	public NativeAdContent(String content, Map<String, String> headers,
			ObjectCallback callback, VmaxAdView adView) {
		// adView must be set first, because the branches below read it.
		this.adView = adView;
		// headers must not be null, because every branch begins with containsKey on it.
		this.callback = callback;
		// With mediation, content is always null. Headers are kept only when the markup type
		// matches whether the view is native.
		if (headers.containsKey("X-VSERV-MEDIATION")) {
			setContent(null);
			// A mediated mismatch, native markup on a non-native view, only logs; unlike the
			// branch further down it leaves refresh running.
			if (!this.adView.isNativeAd()) {
				if (isNativeMarkup(headers)) {
					Log.i("vmax", " Wrong UX Type Configured for this Adspot Id");
				} else {
					setHeaders(headers);
				}

			} else {
				if (isNativeMarkup(headers)) {
					setHeaders(headers);
				}
			}
		} else {
			// Without mediation, content and headers are kept only when the markup is native
			// exactly when the view is native. Native markup on a non-native view also stops
			// refresh.
			if (!this.adView.isNativeAd()) {
				if (isNativeMarkup(headers)) {
					Log.i("vmax", " Wrong UX Type Configured for this Adspot Id");
					this.adView.stopRefresh();
					setContent(null);
				} else {
					setContent(content);
					setHeaders(headers);
				}
			} else {
				// A native view given non-native markup sets nothing and logs nothing.
				if (isNativeMarkup(headers)) {
					setContent(content);
					setHeaders(headers);
				}

			}
		}

	}

	/**
	 * True only for a non-empty X-VSERV-MARKUP equal to "native", matched case-sensitively.
	 */
	private static boolean isNativeMarkup(Map<String, String> headers) {
		boolean flag = false;
		if (headers.containsKey("X-VSERV-MARKUP")
				&& !TextUtils.isEmpty(headers.get("X-VSERV-MARKUP"))) {
			// " native" with a leading space also returns false, because the value is compared
			// untrimmed.
			if (headers.get("X-VSERV-MARKUP").equals("native")) {
				flag = true;
			}
		}
		return flag;
	}

	private VmaxAdView adView;
}
