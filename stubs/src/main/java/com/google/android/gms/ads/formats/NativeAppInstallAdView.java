// Stand-in for Google Mobile Ads' NativeAppInstallAdView (the API GooglePlayServicesNative calls).
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NativeAppInstallAdView extends NativeAdView {
	public NativeAppInstallAdView(Context context) {
		super(context);
	}

	public NativeAppInstallAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPriceView(View view) { assetViews.put("price", view); }
	public void setStoreView(View view) { assetViews.put("store", view); }
}
