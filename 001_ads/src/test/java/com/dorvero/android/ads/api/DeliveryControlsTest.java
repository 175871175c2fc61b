/*
 * Each test enables one control on an interstitial for spot "dc". It then checks either that
 * cacheAd fails at once with that control's message, or that a request reaches the server once the
 * control allows it. Requests are counted by the "adspot=dc" text in their URL.
 */
package com.dorvero.android.ads.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;

import com.dorvero.android.ads.ServerTest;
import com.dorvero.android.ads.util.CountryAttributes;
import com.dorvero.android.ads.util.CountryNames;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Vector;

/**
 * The controls that keep an ad from loading (block flag, session count, countries, offline).
 */
public class DeliveryControlsTest extends ServerTest {

	private VmaxAdView adView() {
		VmaxAdView ad = new VmaxAdView(activity, "dc", VmaxAdView.UX_INTERSTITIAL);
		ad.setAdListener(listener);
		return ad;
	}

	@Test
	public void blockedAdFailsWithoutRequest() throws Exception {
		VmaxAdView ad = adView();
		ad.setBlockAd(true);
		ad.cacheAd();
		// The failure is expected synchronously: events is checked right after cacheAd without
		// waiting, and must hold only this callback.
		assertEquals(Arrays.asList("didFailedToCacheAd:Block ad feature enabled"), events);
		assertTrue(requests("adspot=dc").isEmpty());
	}

	@Test
	public void sessionCountDelaysAdsUntilFinish() throws Exception {
		VmaxAdView ad = adView();
		ad.setShowAdsSessionCount(1);
		ad.cacheAd();
		assertEquals(Arrays.asList("didFailedToCacheAd:Block Ads for session feature enabled"), events);
		// finish ends the session, and the same view's next cacheAd is expected to send a request.
		ad.finish();
		ad.cacheAd();
		waitFor(() -> requests("adspot=dc").size() == 1);
	}

	@Test
	public void countryRulesAllowOrBlock() throws Exception {
		// SIM of India (MCC 404), India excluded
		shadowOf(activity.getSystemService(TelephonyManager.class)).setNetworkOperator("40410");
		VmaxAdView ad = adView();
		ad.setBlockCountries(new Vector<CountryNames>(Arrays.asList(CountryNames.INDIA)), CountryAttributes.EXCLUDE, true);
		ad.cacheAd();
		assertEquals(Arrays.asList("didFailedToCacheAd:Block country feature enabled"), events);
		// no SIM: the geo lookup names India, only India included
		shadowOf(activity.getSystemService(TelephonyManager.class)).setNetworkOperator("");
		// With no network operator, the SDK is expected to ask the server for get-iso-country.php,
		// and the file written here is that answer.
		file("get-iso-country.php", "404");
		ad.setBlockCountries(new Vector<CountryNames>(Arrays.asList(CountryNames.INDIA)), CountryAttributes.INCLUDE, false);
		ad.cacheAd();
		waitFor(() -> requests("adspot=dc").size() == 1);
	}

	@Test
	public void offlineDialogRetries() throws Exception {
		VmaxAdView ad = adView();
		// a view made later in another activity leaves this view's dialog on its own activity
		new VmaxAdView(Robolectric.buildActivity(Activity.class).setup().get(), "other", VmaxAdView.UX_INTERSTITIAL);
		ad.setDisplayOffline(true);
		// Nothing answers on port 1, so the request gets no response and the offline dialog is
		// expected to appear.
		System.setProperty("http.proxyPort", "1"); // nothing listens there: no response
		ad.cacheAd();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog offline = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(offline).getMessage().toString().startsWith("It appears that you are offline"));
		Context owner = offline.getContext();
		// The dialog's context may be wrapped, so base contexts are unwrapped until an Activity is
		// reached; it must be the test's own activity.
		while (!(owner instanceof Activity))
			owner = ((ContextWrapper) owner).getBaseContext();
		assertSame(activity, owner);
		// The proxy is pointed back at the server before the retry button is pressed, so the
		// retried request arrives.
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		offline.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> requests("adspot=dc").size() == 1);
	}
}
