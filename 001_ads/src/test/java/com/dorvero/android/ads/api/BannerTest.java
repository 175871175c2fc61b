/*
 * Drives banner and inline ads inside a real layout. Each test writes a spot, attaches the view to
 * the activity and loads it, then does the WebView host's job by finishing the page the SDK
 * loaded. Each refresh builds a new pending WebView, so finishPage is called again for every
 * reload.
 */
package com.dorvero.android.ads.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.dorvero.android.ads.R;
import com.dorvero.android.ads.ServerTest;
import com.dorvero.android.ads.util.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

/** Html banner, inline display, refresh. */
public class BannerTest extends ServerTest {

	/** Waits for the ad file loaded into the pending WebView and finishes its page (the host's part). */
	private WebView finishPage(VmaxAdView adView) throws Exception {
		// Polls until the SDK has made its pending WebView and loaded a URL into it, because the
		// view can exist before its URL is set.
		waitFor(() -> adView.pendingWebView != null && shadowOf(adView.pendingWebView).getLastLoadedUrl() != null);
		WebView web = adView.pendingWebView;
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(new String(Files.readAllBytes(Paths.get(url.substring("file://".length())))).contains("<div>ad</div>"));
		// Robolectric does not finish pages on its own, so the client's onPageFinished is called
		// directly to let the SDK continue.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		return web;
	}

	private WebView load(VmaxAdView adView) throws Exception {
		adView.setAdListener(listener);
		activity.setContentView(adView);
		adView.loadAd();
		WebView web = finishPage(adView);
		waitForEvent("adViewDidLoadAd");
		return web;
	}

	private void idleFor(int ms) throws InterruptedException {
		// Unlike waitFor, this never returns early. It idles for about ms milliseconds: 1500 gives
		// 75 rounds, long enough for a 1 s refresh to fire if it were still running.
		for (int i = 0; i < ms / 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void bannerShowsCountsTouchAndLeavesApp() throws Exception {
		spot("b1", "<div>ad</div>", "X-VSERV-MARKUP: html", "X-VSERV-ZONE-TYPE: Banner", "X-VSERV-IMPRESSION: imp()");
		VmaxAdView adView = new VmaxAdView(activity, "b1", VmaxAdView.UX_BANNER);
		WebView web = load(adView);
		assertEquals(adView, web.getParent());
		// After the load, the impression header value is run as a javascript: URL, so "imp()"
		// becomes the last loaded URL.
		assertEquals("javascript:imp()", shadowOf(web).getLastLoadedUrl());
		// A touch is sent before any link is followed; the test later expects didInteractWithAd.
		web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		// Registers an activity for VIEW intents so the SDK finds a handler; the same ResolveInfo
		// is registered for the sms: scheme below.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://google.com")), browser);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://ads.example/landing"));
		assertEquals(Uri.parse("http://ads.example/landing"), shadowOf(activity).getNextStartedActivity().getData());
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("sms:")), browser);
		// The sms: URL carries an encoded number and a body parameter. The extra is expected
		// decoded, so body=hi%20there becomes "hi there".
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "sms:+1%20555;body=hi%20there"));
		assertEquals("hi there", shadowOf(activity).getNextStartedActivity().getStringExtra("sms_body"));
		assertTrue(events.containsAll(Arrays.asList("didInteractWithAd", "willLeaveApp")));
		// As far as this test checks, hideBanner and showBanner only switch the view between GONE
		// and VISIBLE.
		adView.hideBanner();
		assertEquals(View.GONE, adView.getVisibility());
		adView.showBanner();
		assertEquals(View.VISIBLE, adView.getVisibility());
	}

	@Test
	public void inlineDisplayFromXmlLaysOutAtItsSize() throws Exception {
		spot("in1", "<div>ad</div>", "X-VSERV-MARKUP: html");
		VmaxAdView adView = new VmaxAdView(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.adspotId, "in1").addAttribute(R.attr.uxType, "5").build());
		// The "sbd" setting "300X250" gives the ad size in dp, and the WebView's layout params are
		// expected in pixels after conversion.
		adView.setAdSettings(new HashMap<String, String>(Collections.singletonMap("sbd", "300X250")));
		WebView web = load(adView);
		assertEquals(Utility.convertDpToPixel(300), web.getLayoutParams().width);
		assertEquals(Utility.convertDpToPixel(250), web.getLayoutParams().height);
	}

	@Test
	public void refreshReloadsSilentlyUntilPausedOrStopped() throws Exception {
		spot("r1", "<div>ad</div>", "X-VSERV-MARKUP: html", "X-VSERV-ZONE-TYPE: Banner", "X-VSERV-AD-REFRESH-RATE: 1");
		VmaxAdView adView = new VmaxAdView(activity, "r1", VmaxAdView.UX_BANNER);
		load(adView);
		// Events are cleared so the final check sees only what the refreshes reported.
		events.clear();
		// Requests containing "rr=1" are counted as refreshes. With a refresh rate of 1, the first
		// one comes within the polling window.
		waitFor(() -> requests("rr=1").size() == 1);
		finishPage(adView);
		// Each pause is checked by idling 1.5 s, longer than the 1 s refresh rate, and expecting
		// no new request.
		adView.pauseRefresh();
		idleFor(1500);
		assertEquals(1, requests("rr=1").size());
		adView.resumeRefresh();
		waitFor(() -> requests("rr=1").size() == 2);
		finishPage(adView);
		// Losing window focus is expected to hold refresh like pauseRefresh, and regaining focus
		// resumes it.
		adView.onWindowFocusChanged(false);
		idleFor(1500);
		assertEquals(2, requests("rr=1").size());
		adView.onWindowFocusChanged(true);
		waitFor(() -> requests("rr=1").size() == 3);
		finishPage(adView);
		// a stop while paused holds when the focus returns
		adView.onWindowFocusChanged(false);
		// A stopRefresh made while unfocused must survive the focus coming back, so the count
		// stays at 3.
		adView.stopRefresh();
		adView.onWindowFocusChanged(true);
		idleFor(1500);
		assertEquals(3, requests("rr=1").size());
		// the reloads tell the listener nothing about their load
		assertFalse(events.toString(), events.contains("adViewDidLoadAd"));
	}
}
