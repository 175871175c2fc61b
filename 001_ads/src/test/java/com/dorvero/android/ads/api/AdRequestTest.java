/*
 * Checks the request URL the SDK builds, and three failure paths, through the recording listener
 * of the base class. Each test writes its spot (or none), calls cache or load, and waits for the
 * exact failure string.
 */
package com.dorvero.android.ads.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvero.android.ads.ServerTest;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The ad request carries every value the app set; no fill, an unreadable body and a missing adspot id fail. */
public class AdRequestTest extends ServerTest {

	@Test
	public void requestCarriesEveryValueAndNoFillReachesListener() throws Exception {
		// The device's advertising id is read first, so the test-device setting can name it and
		// the request can be checked for the same value.
		String advid = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
		VmaxAdView adView = new VmaxAdView(activity, "nofill", VmaxAdView.UX_INTERSTITIAL);
		adView.setAdListener(listener);
		adView.setGender("f");
		adView.setAge("30");
		adView.setCity("Pune");
		adView.setEmail("a@b.example");
		adView.setKeyword("cars");
		Map<String, String> settings = new HashMap<String, String>();
		settings.put("k", "v");
		adView.setAdSettings(settings);
		adView.setLoginId("L1");
		adView.setUserDidIAP(true);
		adView.setUserDidIncent(false);
		adView.setSection("news");
		adView.setLanguageOfArticle("hi");
		adView.setTimeOut(25);
		adView.setTestDevices(VmaxAdView.TEST_via_ADVID, advid);
		adView.cacheAdWithOrientation(0);
		// No files are written for "nofill"; the test expects the SDK to report an empty
		// inventory.
		waitForEvent("didFailedToCacheAd:No Ad in Inventory");
		List<String> sent = requests("adrequest");
		assertEquals(1, sent.size());
		// These are expected query parts as sent. The @ in the email is encoded as %40,
		// setTimeOut(25) appears as timeout=25000, test=1 follows from the test-device setting,
		// and cacheAdWithOrientation(0) sends reqorientation=0.
		for (String value : new String[] { "adspot=nofill", "advid=" + advid, "gender=f", "age=30", "city=Pune",
				"email=a%40b.example", "keyword=cars", "k=v", "an=2", "loginid=L1", "iap=true", "incent=false",
				"section=news", "lang=hi", "orientation=1", "reqorientation=0", "test=1", "timeout=25000" })
			assertTrue(value, sent.get(0).contains(value));
	}

	@Test
	public void unreadableBodyFails() throws Exception {
		// The charset value is in quotes; the test expects the body to be rejected and the failure
		// to carry the status code 200.
		spot("quoted", "<p>ad</p>", "X-VSERV-MARKUP: html", "Content-Type: text/html; charset=\"UTF-8\"");
		VmaxAdView adView = new VmaxAdView(activity, "quoted", VmaxAdView.UX_INTERSTITIAL);
		adView.setAdListener(listener);
		adView.cacheAd();
		waitForEvent("didFailedToCacheAd:200");
	}

	@Test
	public void emptyAdSpotFails() throws Exception {
		VmaxAdView adView = new VmaxAdView(activity, "", VmaxAdView.UX_BANNER);
		adView.setAdListener(listener);
		adView.loadAd();
		waitForEvent("didFailedToLoadAd:AdSpot Id not set");
		// An empty id must fail before any network call, so the server must have seen no request
		// at all.
		assertTrue(server.getRequests().isEmpty());
	}
}
