/*
 * Drives ExampleActivity end to end. The SDK's HTTP is routed by proxy settings to the local
 * AdServer, and finishPage() fires onPageFinished once each view's pending WebView has loaded a
 * page. waitFor() then idles the main looper until the banner holds a WebView child and the
 * interstitial reaches AD_LOADED.
 */
package com.dorvero.android.ads.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.dorvero.android.ads.api.VmaxAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubs.AdServer;

/**
 * The example's run: ExampleActivity against the stand-in ad server serving example/ads. Robolectric's
 * WebView renders nothing, so the run reports each finished page to the client the SDK set.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunTest {

	@Test
	public void bannerLoadsAndInterstitialShows() throws Exception {
		// With port 0 and getPort(), the proxy port is read back from the server rather than
		// fixed; "ads" is resolved against the working directory.
		AdServer server = new AdServer(new File("ads"), 0);
		// HttpURLConnection honours these properties, so plain-HTTP requests go to the local
		// server whatever host they name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();

		finishPage(activity.banner);
		finishPage(activity.interstitial);
		waitFor(() -> activity.banner.getChildCount() > 0 && activity.banner.getChildAt(0) instanceof WebView);
		waitFor(() -> "AD_LOADED".equals(activity.interstitial.getAdState()));
		assertTrue(server.getRequests().toString().contains("adspot=banner"));
		server.stop();
	}

	/** Waits until the view's ad page was loaded into its WebView, then reports the page finished. */
	private void finishPage(VmaxAdView adView) throws Exception {
		// The field is read by reflection with the access check turned off.
		Field field = VmaxAdView.class.getDeclaredField("pendingWebView");
		field.setAccessible(true);
		waitFor(() -> {
			try {
				WebView web = (WebView) field.get(adView);
				// A set field is not enough; a page must also have been loaded, so that
				// onPageFinished gets its URL.
				return web != null && shadowOf(web).getLastLoadedUrl() != null;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		WebView web = (WebView) field.get(adView);
		ShadowWebView shadow = shadowOf(web);
		shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Runs up to 500 rounds of idling plus a 20 ms sleep, about 10 s in all; the final assert
		// fails the test on timeout.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}
}
