/*
 * Serves an interstitial VAST spot that allows extraction, caches it, and checks that getVastAd
 * returns exactly the VAST XML that was served.
 */
package com.dorvero.android.ads.vast;

import static org.junit.Assert.assertEquals;

import com.dorvero.android.ads.ServerTest;
import com.dorvero.android.ads.api.VmaxAdView;

import org.junit.Test;

/**
 * VAST extraction: X-VSERV-ALLOW-EXTRACTION: 1 hands the app the VAST XML.
 */
public class VastExtractionTest extends ServerTest {

	@Test
	public void allowedExtractionGivesTheVastXml() throws Exception {
		String vast = VastVideoTest.inline("x");
		spot("x1", vast, "X-VSERV-MARKUP: vast", "X-VSERV-ZONE-TYPE: Interstitial", "X-VSERV-ALLOW-EXTRACTION: 1");
		VmaxAdView ad = new VmaxAdView(activity, "x1", VmaxAdView.UX_INTERSTITIAL);
		ad.setAdListener(listener);
		ad.cacheAd();
		waitForEvent("adViewDidCacheAd");
		// The markup must equal the served body exactly.
		assertEquals(vast, ad.getVastAd().getVastMarkup());
	}
}
