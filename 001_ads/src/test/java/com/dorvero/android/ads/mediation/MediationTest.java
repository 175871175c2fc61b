/*
 * Serves spots whose X-VSERV-MEDIATION header holds JSON naming an adapter class and its params,
 * and checks what VmaxAdView and VmaxMediationSelector do with it. Ads for the ADMOB adapter come
 * from AdLoader.setAd keyed by ad unit id, so a unit with no ad set, such as "none", gives no
 * fill, and a class name that does not exist gives a load failure. The last two tests build
 * VmaxMediationSelector directly and feed it a proxy listener that only records callback names.
 */
package com.dorvero.android.ads.mediation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorvero.android.ads.ServerTest;
import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.mediation.partners.VmaxCustomAdListener;
import com.dorvero.android.ads.nativeads.NativeAd;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAd.Image;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Mediation (without GoogleIMA): X-VSERV-MEDIATION loads the adapter by name,
 * failures fall back to X-VSERV-MEDIATION-FALLBACK, then the response body, then fail.
 */
public class MediationTest extends ServerTest {

	private static final String ADMOB = "com.vserv.android.ads.mediation.partners.GooglePlayServicesNative";

	/**
	 * Produces "header: {json}" with the class, the unit id, adtype native and one impression URL
	 * ending in "imp-" plus the unit. For example, mediation("X-VSERV-MEDIATION", ADMOB, "u1")
	 * carries an impression URL ending "imp-u1", so each unit's impression request can be counted
	 * apart.
	 */
	private static String mediation(String header, String adapter, String unit) {
		return header + ": {\"adnetwork_class\":\"" + adapter + "\",\"adnetwork_params\":{\"adunitid\":\"" + unit
				+ "\",\"adtype\":\"native\",\"impression\":[\"http://track.example/imp-" + unit + "\"]}}";
	}

	private VmaxAdView adView(String spot, int uxType) {
		VmaxAdView adView = new VmaxAdView(activity, spot, uxType);
		adView.setAdListener(listener);
		return adView;
	}

	@Test
	public void admobNativeAdBecomesTheAppsNativeAd() throws Exception {
		Image image = new Image(new ColorDrawable(), Uri.parse("http://img.example/main.png"));
		AdLoader.setAd("u1", new NativeAppInstallAd("Title", "Body", "Install", Arrays.asList(image), image, 4.0, "Store", "Free"));
		spot("m1", "", mediation("X-VSERV-MEDIATION", ADMOB, "u1"), "X-VSERV-MARKUP: native");
		VmaxAdView adView = adView("m1", VmaxAdView.UX_NATIVE);
		adView.cacheAd();
		waitForEvent("adViewDidCacheAd");

		NativeAd ad = adView.getNativeAd();
		assertEquals("admob", ad.getNativeAdPartner());
		assertEquals("Title", ad.getTitle());
		assertEquals("Body", ad.getDesc());
		assertEquals("Install", ad.getCtaText());
		assertEquals("http://img.example/main.png", ad.getImageMain().getUrl());
		assertNotNull(ad.getImageMain().getImageView());
		// Caching alone must not fire the impression; it is only requested after
		// registerViewForInteraction below.
		assertTrue(requests("imp-u1").isEmpty());

		FrameLayout container = new FrameLayout(activity);
		container.setTag("Infeed");
		ad.registerViewForInteraction(adView, container, container, null);
		NativeAppInstallAdView shown = (NativeAppInstallAdView) container.getChildAt(0);
		// The title view is found by its resource name vmax_tv_title within the adapter's
		// install-ad view.
		int title = activity.getResources().getIdentifier("vmax_tv_title", "id", activity.getPackageName());
		assertEquals("Title", ((TextView) shown.findViewById(title)).getText().toString());
		assertFalse(shown.getChildAt(0) instanceof NativeAdView);
		waitFor(() -> !requests("http://track.example/imp-u1").isEmpty());
	}

	@Test
	public void failingAdapterFallsBackToFallbackMediationThenBackupMarkup() throws Exception {
		// absent adapter -> fallback AdMob
		AdLoader.setAd("u2", new NativeAppInstallAd("Fallback", "Body", "Go", null, null, null, null, null));
		spot("f1", "", mediation("X-VSERV-MEDIATION", "com.example.Absent", "u0"),
				mediation("X-VSERV-MEDIATION-FALLBACK", ADMOB, "u2"), "X-VSERV-MARKUP: native");
		VmaxAdView adView = adView("f1", VmaxAdView.UX_NATIVE);
		adView.cacheAd();
		waitForEvent("adViewDidCacheAd");
		assertEquals("Fallback", adView.getNativeAd().getTitle());

		// Clearing events before each stage means the next wait can only be met by that stage's
		// callbacks.
		events.clear();
		// absent adapter -> fallback without fill -> native body
		spot("f2", "{\"title\":\"Backup\"}", mediation("X-VSERV-MEDIATION", "com.example.Absent", "u0"),
				mediation("X-VSERV-MEDIATION-FALLBACK", ADMOB, "none"), "X-VSERV-MARKUP: native");
		adView = adView("f2", VmaxAdView.UX_NATIVE);
		adView.cacheAd();
		waitForEvent("adViewDidCacheAd");
		assertEquals("Backup", adView.getNativeAd().getTitle());
		// When mediation fails, the ad is built from the JSON body itself and reports "Vmax" as
		// its partner.
		assertEquals("Vmax", adView.getNativeAd().getNativeAdPartner());

		events.clear();
		// absent adapter, no fallback -> html body
		spot("f3", "<p>backup</p>", mediation("X-VSERV-MEDIATION", "com.example.Absent", "u0"),
				"X-VSERV-MARKUP: html", "X-VSERV-ZONE-TYPE: Billboard", "X-VSERV-DISABLE-MEDIACACHE: 1");
		adView("f3", VmaxAdView.UX_INTERSTITIAL).cacheAd();
		waitForEvent("adViewDidCacheAd");

		events.clear();
		// no fill, no fallback, no body
		spot("f4", "", mediation("X-VSERV-MEDIATION", ADMOB, "none"), "X-VSERV-MARKUP: native");
		adView("f4", VmaxAdView.UX_NATIVE).cacheAd();
		// With no fill, no fallback header and an empty body, nothing is left to try, so caching
		// fails with this message.
		waitForEvent("didFailedToCacheAd:Ad Failed to Load!");
	}

	@Test
	public void loadedAdapterGetsTargetingAndLifecycle() throws Exception {
		// The permission and a last known GPS location let the selector put that Location into the
		// adapter's targeting map under "location".
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		spot("l1", "", mediation("X-VSERV-MEDIATION", Bee7RecordingAdapter.class.getName(), "u0"), "X-VSERV-ZONE-TYPE: Billboard");
		VmaxAdView adView = adView("l1", VmaxAdView.UX_INTERSTITIAL);
		adView.setGender("female");
		adView.setKeyword("shoes");
		// The device id reaches the adapter as a String array under "test".
		adView.setTestDevices(VmaxAdView.TEST_via_ID_FROM_NETWORKS, "dev1");
		// loadAd shows the ad once it loads, which is why "showAd" heads the recorded calls.
		adView.loadAd();
		waitForEvent("adViewDidLoadAd");
		assertEquals("female", Bee7RecordingAdapter.targeting.get("gender"));
		assertEquals("shoes", Bee7RecordingAdapter.targeting.get("keyword"));
		assertArrayEquals(new String[] { "dev1" }, (String[]) Bee7RecordingAdapter.targeting.get("test"));
		assertEquals(location, Bee7RecordingAdapter.targeting.get("location"));

		adView.onPause();
		adView.onResume();
		adView.onConfigurationChanged();
		adView.onNewIntent(new Intent());
		adView.onBackPressed();
		adView.onDestroy();
		// onDestroy reaches the adapter as two calls, onInvalidate before onDestroy.
		assertEquals(Arrays.asList("showAd", "onPause", "onResume", "onConfigurationChanged", "onNewIntent",
				"onBackPressed", "onInvalidate", "onDestroy"), Bee7RecordingAdapter.calls);
	}

	/** Names of the VmaxCustomAdListener callbacks that reach recorder, in order. */
	private final List<String> calls = new ArrayList<String>();

	/**
	 * A dynamic proxy implements every VmaxCustomAdListener method by appending its name to calls
	 * and returning null.
	 */
	private final VmaxCustomAdListener recorder = (VmaxCustomAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] { VmaxCustomAdListener.class }, (proxy, method, args) -> {
				calls.add(method.getName());
				return null;
			});

	private VmaxMediationSelector selector(String adapter) {
		// Builds a selector straight from a mediation JSON with empty adnetwork_params, without
		// going through the server.
		return new VmaxMediationSelector(activity, null, null, "{\"adnetwork_class\":\"" + adapter + "\",\"adnetwork_params\":{}}");
	}

	@Test
	public void failedReloadDoesNotRunTheEarlierAdapter() {
		VmaxMediationSelector selector = selector(Bee7RecordingAdapter.class.getName());
		selector.loadAd(recorder);
		// The mediation field is swapped between loads, first to malformed JSON and then to a
		// missing class; each must give only onAdFailed, never a second onAdLoaded from the
		// adapter loaded first.
		selector.mediation = "{";
		selector.loadAd(recorder);
		selector.mediation = "{\"adnetwork_class\":\"com.example.Absent\",\"adnetwork_params\":{}}";
		selector.loadAd(recorder);
		assertEquals(Arrays.asList("onAdLoaded", "onAdFailed", "onAdFailed"), calls);
	}

	@Test
	public void loggingSelectorSkipsAdapterWithoutClickOrImpressionHandler() {
		VmaxMediationSelector selector = selector(Bee7RecordingAdapter.class.getName());
		// With logging on, click and impression handling get null arguments; the recorded list
		// shows neither reaches the listener, and neither throws.
		selector.LOGS_ENABLED = true;
		selector.loadAd(recorder);
		selector.handleMediationClick(null, null);
		selector.handleMediationImpression(null, null, null);
		assertEquals(Arrays.asList("onAdLoaded"), calls);
	}
}
