// Stand-in for Google Mobile Ads' formats.NativeAdView (base of the two ad views GooglePlayServicesNative calls): holds the
// ad and the views registered as its assets.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class NativeAdView extends FrameLayout {
	protected final Map<String, View> assetViews = new HashMap<String, View>();
	private NativeAd nativeAd;

	public NativeAdView(Context context) {
		super(context);
	}

	public NativeAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only stores the ad, unlike the SDK, where setting it starts impression and click tracking on
	 * the registered asset views.
	 */
	public void setNativeAd(NativeAd ad) { nativeAd = ad; }
	public void setHeadlineView(View view) { assetViews.put("headline", view); }
	public void setBodyView(View view) { assetViews.put("body", view); }
	public void setCallToActionView(View view) { assetViews.put("callToAction", view); }
	public void setImageView(View view) { assetViews.put("image", view); }
}
