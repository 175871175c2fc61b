/*
 * Both ad views use the printing listener. The interstitial's subclass calls showAd() from
 * adViewDidCacheAd, so the interstitial is shown only after caching succeeds, and a failed cache
 * leaves it unshown. banner and interstitial stay package-private fields, which ExampleRunTest
 * reads.
 */
package com.dorvero.android.ads.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.common.VmaxAdListener;

/**
 * Example app: a banner declared in the layout, loaded with loadAd(), and an interstitial made in
 * code, cached with cacheAd() and shown when it is cached.
 */
public class ExampleActivity extends Activity {

	VmaxAdView banner;

	VmaxAdView interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_example);

		banner = (VmaxAdView) findViewById(R.id.banner);
		// The listener is set before loadAd(), so every callback of the load reaches it.
		banner.setAdListener(new PrintingListener("banner"));
		banner.loadAd();

		interstitial = new VmaxAdView(this, "interstitial", VmaxAdView.UX_INTERSTITIAL);
		interstitial.setAdListener(new PrintingListener("interstitial") {
			@Override
			public void adViewDidCacheAd(VmaxAdView adView) {
				// super runs first, so the cache is printed before showAd() starts presenting.
				super.adViewDidCacheAd(adView);
				adView.showAd();
			}
		});
		interstitial.cacheAd();
	}

	/**
	 * Prints each callback.
	 */
	static class PrintingListener extends VmaxAdListener {

		private final String name;

		PrintingListener(String name) {
			this.name = name;
		}

		void print(String callback) {
			Log.i("example", name + ": " + callback);
			// Also printed to standard output, so runs off a device show each callback too.
			System.out.println(name + ": " + callback);
		}

		public void adViewDidLoadAd(VmaxAdView adView) { print("adViewDidLoadAd"); }
		/**
		 * Both failure callbacks print the error text and return null.
		 */
		public VmaxAdView didFailedToLoadAd(String error) { print("didFailedToLoadAd " + error); return null; }
		/**
		 * Only isStart is printed; adType and zoneid are dropped.
		 */
		public void onVideoView(boolean isStart, int adType, int zoneid) { print("onVideoView " + isStart); }
		public void didInteractWithAd(VmaxAdView adView) { print("didInteractWithAd"); }
		public void willPresentAd(VmaxAdView adView) { print("willPresentAd"); }
		public void willLeaveApp(VmaxAdView adView) { print("willLeaveApp"); }
		public void willDismissAd(VmaxAdView adView) { print("willDismissAd"); }
		public void adViewDidCacheAd(VmaxAdView adView) { print("adViewDidCacheAd"); }
		public VmaxAdView didFailedToCacheAd(String error) { print("didFailedToCacheAd " + error); return null; }
		public void onAdExpand() { print("onAdExpand"); }
		public void onAdCollapsed() { print("onAdCollapsed"); }
	}
}
