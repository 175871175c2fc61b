package com.dorvero.android.ads.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.dorvero.android.ads.ServerTest;
import com.dorvero.android.ads.webview.WebViewFullscreenActivity;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * MRAID ads (mraid.js injected, state pushed, ready fired) driven by mraid:// commands sent
 * as the page sends them, and the in-app browser that the open command starts.
 */
@Config(shadows = MraidTest.ScriptWebView.class)
public class MraidTest extends ServerTest {

	/** Keeps every script the SDK runs in a WebView (ShadowWebView keeps only the last). */
	@Implements(WebView.class)
	public static class ScriptWebView extends ShadowWebView {
		/**
		 * The list is static so the test can reach it through the class. It is cleared before each
		 * render and command, so it holds only the scripts from the latest step.
		 */
		static final List<String> scripts = new ArrayList<String>();

		@Implementation
		protected void evaluateJavascript(String script, ValueCallback<String> callback) {
			scripts.add(script);
		}
	}

	private VmaxAdView ad;
	private WebView web;

	/** Requests the ad and reports its page loaded, as the WebView would. */
	private void render(String id, int uxType, String zone) throws Exception {
		// The 320 by 50 image size is the ad's size; frameFollowsTheOrientation measures its frame
		// from these numbers.
		spot(id, "<div>ad</div>", "X-VSERV-MARKUP: html", "X-VSERV-ZONE-TYPE: " + zone,
				"X-VSERV-IMAGE-WIDTH: 320", "X-VSERV-IMAGE-HEIGHT: 50");
		// Cleared before the view is created, so the scripts collected afterwards are this ad's
		// setup.
		ScriptWebView.scripts.clear();
		ad = new VmaxAdView(activity, id, uxType);
		ad.setAdListener(listener);
		// A banner must be in the layout and uses loadAd, while other types are cached, so the
		// awaited completion event differs too.
		if (uxType == VmaxAdView.UX_BANNER) {
			activity.setContentView(ad);
			ad.loadAd();
		} else {
			ad.cacheAd();
		}
		waitFor(() -> ad.pendingWebView != null && shadowOf(ad.pendingWebView).getLastLoadedUrl() != null);
		web = ad.pendingWebView;
		shadowOf(web).getWebViewClient().onPageFinished(web, null);
		waitForEvent(uxType == VmaxAdView.UX_BANNER ? "adViewDidLoadAd" : "adViewDidCacheAd");
	}

	/** Sends the command as the page does; returns the scripts the SDK ran in answer. */
	private String command(String name, String args) {
		ScriptWebView.scripts.clear();
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"mraid://{\"functionName\":\"" + name + "\"" + (args == null ? "" : ",\"args\":" + args) + "}");
		// 300 ms lets posted work, such as popups and state pushes, run before the scripts are
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return String.join("\n", ScriptWebView.scripts);
	}

	private PopupWindow popup() {
		return shadowOf(activity.getApplication()).getLatestPopupWindow();
	}

	private View find(View root, String id) {
		return root.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
	}

	@Test
	public void bannerExpandsAndCloses() throws Exception {
		render("m1", VmaxAdView.UX_BANNER, "Banner");
		// The loaded URL is a file URI. The page must contain the bridge object as well as the
		// served body, which shows the script was injected.
		String page = new String(Files.readAllBytes(Paths.get(URI.create(shadowOf(web).getLastLoadedUrl()))), "UTF-8");
		assertTrue(page.contains("window.mraidbridge = {") && page.contains("<div>ad</div>"));
		String pushed = String.join("\n", ScriptWebView.scripts);
		// Each state value is pushed in its own fireChangeEvent call, so each expected value is
		// matched right after that call's opening brace.
		for (String value : new String[] { "screenSize: { width: 320, height: 470 }", "supports: { sms: false",
				"placementType: 'inline'", "viewable: true", "state: 'default'", "sizeChange: {" })
			assertTrue(value, pushed.contains("window.mraidbridge.fireChangeEvent({" + value));
		// The ready event must be the last script, after all the state.
		assertTrue(pushed.endsWith("window.mraidbridge.fireReadyEvent();"));

		String js = command("expand", "{\"shouldUseCustomClose\":\"false\"}");
		// Expand is expected to answer with the new state and a nativeCallComplete call, move the
		// ad's own WebView into the popup, and show the SDK's close button because custom close is
		// off.
		assertTrue(js.contains("{state: 'expanded'}") && js.contains("nativeCallComplete(\"mraid:"));
		assertEquals(web, ((ViewGroup) popup().getContentView()).getChildAt(0));
		assertEquals(View.VISIBLE, find(popup().getContentView(), "iv_close_button").getVisibility());
		// Close returns the state to default, dismisses the popup and puts the same WebView back
		// as the banner's first child.
		assertTrue(command("close", null).contains("{state: 'default'}"));
		assertFalse(popup().isShowing());
		assertEquals(web, ad.getChildAt(0));
		// the close button reports the collapse once
		command("expand", null);
		find(popup().getContentView(), "iv_close_button").performClick();
		assertFalse(popup().isShowing());
		assertEquals("[willPresentAd, adViewDidLoadAd, onAdExpand, onAdCollapsed, onAdExpand, onAdCollapsed]", events.toString());
	}

	@Test
	public void commandsStartTheirActivities() throws Exception {
		render("m2", VmaxAdView.UX_BANNER, "Banner");
		// open is expected to start the in-app browser activity with the URL as an extra, and to
		// send one click-tracking request to ads.example.
		command("open", "{\"url\":\"http://land.example/\"}");
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewFullscreenActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals("http://land.example/", browser.getStringExtra("url"));
		waitFor(() -> requests("ads.example/click?").size() == 1);
		// Start and end are milliseconds sent as strings; the calendar intent must get 1000 as its
		// begin time and the summary as its title.
		command("createCalendarEvent", "{\"start\":\"1000\",\"end\":\"2000\",\"location\":\"l\",\"summary\":\"s\",\"description\":\"d\"}");
		Intent calendar = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, calendar.getAction());
		assertEquals("s", calendar.getStringExtra(CalendarContract.Events.TITLE));
		assertEquals(1000L, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		command("playVideo", "{\"uri\":\"http://media.example/v.mp4\"}");
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals("video/*", video.getType());
		assertEquals("http://media.example/v.mp4", video.getDataString());
		// The picture is served from the folder, and the store is expected to insert a media row
		// named after the file without its extension, so "pic.png" becomes "pic".
		file("pic.png", "png");
		command("storePicture", "{\"uri\":\"http://ads.example/pic.png\"}");
		waitFor(() -> !shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
		assertEquals("pic", shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString("_display_name"));
	}

	/** On a Turkish device, as the state names hold an I. */
	@Test
	@Config(qualifiers = "tr-xhdpi")
	public void closeResizeAndOrientationRules() throws Exception {
		render("m3", VmaxAdView.UX_BANNER, "Banner");
		// With custom close on, expand hides the SDK's close button.
		command("usecustomclose", "{\"shouldUseCustomClose\":\"true\"}");
		command("expand", null);
		assertEquals(View.GONE, find(popup().getContentView(), "iv_close_button").getVisibility());
		command("close", null);

		command("setResizeProperties", "{\"resizeProperties\":{\"width\":300,\"height\":250}}");
		// A 300 by 250 resize gives a popup 600 px wide on this xhdpi device, where one dp is two
		// pixels.
		assertTrue(command("resize", null).contains("{state: 'resized'}"));
		assertEquals(600, popup().getWidth());
		command("close", null);
		// Closing from the resized state also returns the WebView to the banner.
		assertEquals(web, ad.getChildAt(0));

		String forced = "orientationProperties: { allowOrientationChange: false, forceOrientation: 'landscape' }";
		// Setting the properties echoes them back in a change event and locks the activity to
		// landscape; getOrientationProperties returns the same text.
		assertTrue(command("setOrientationProperties", "{\"orientationProperties\":{\"allowOrientationChange\":false,\"forceOrientation\":\"landscape\"}}").contains(forced));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertTrue(command("getOrientationProperties", null).contains(forced));
		// Only the expand adds onAdExpand and onAdCollapsed; the resize and its close add neither.
		assertEquals("[willPresentAd, adViewDidLoadAd, onAdExpand, onAdCollapsed]", events.toString());
	}

	@Test
	public void interstitialObeysOnlyOnceShownAndCloseDismisses() throws Exception {
		render("m4", VmaxAdView.UX_INTERSTITIAL, "Interstitial");
		// A cached interstitial that has not been shown yet ignores open, so no activity starts.
		command("open", "{\"url\":\"http://land.example/\"}");
		assertNull(shadowOf(activity).getNextStartedActivity());
		ad.showAd();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// Showing the ad pushes the interstitial placement type to the page.
		assertTrue(String.join("", ScriptWebView.scripts).contains("{placementType: 'interstitial'}"));
		command("close", null);
		assertFalse(popup().isShowing());
		assertEquals("[adViewDidCacheAd, willPresentAd, adViewDidLoadAd, willDismissAd]", events.toString());
	}

	@Test
	public void inAppBrowser() throws Exception {
		render("m5", VmaxAdView.UX_BANNER, "Banner");
		command("open", "{\"url\":\"http://land.example/\"}");
		// The browser is built from the intent the open command started, so it loads the URL
		// passed as the extra.
		Activity browser = Robolectric.buildActivity(WebViewFullscreenActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		WebView page = (WebView) find(browser.getWindow().getDecorView(), "wv_secondary_view");
		ShadowWebView shadow = shadowOf(page);
		WebViewClient client = shadow.getWebViewClient();
		assertEquals("http://land.example/", shadow.getLastLoadedUrl());
		// While a page is loading, the reload button stops it and shows a toast; after
		// onPageFinished the same button reloads instead.
		client.onPageStarted(page, "http://land.example/", null);
		find(page.getRootView(), "iv_reload").performClick();
		assertEquals("Loading Stopped..", ShadowToast.getTextOfLatestToast());
		client.onPageFinished(page, "http://land.example/");
		find(page.getRootView(), "iv_reload").performClick();
		assertEquals(1, shadow.getReloadInvocations());
		// Two history entries allow both going back and going forward. onPageFinished is reported
		// after each step, because the browser is expected to update its back and forward buttons
		// then.
		shadow.pushEntryToHistory("http://land.example/");
		shadow.pushEntryToHistory("http://land.example/2");
		client.onPageFinished(page, "http://land.example/2");
		find(page.getRootView(), "iv_backward").performClick();
		client.onPageFinished(page, "http://land.example/");
		find(page.getRootView(), "iv_forward").performClick();
		assertEquals(1, shadow.getGoBackInvocations());
		assertEquals(1, shadow.getGoForwardInvocations());
		// The orientation button switches the portrait browser to landscape.
		find(page.getRootView(), "iv_orientation").performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, browser.getRequestedOrientation());
		find(page.getRootView(), "iv_web_close_button").performClick();
		assertTrue(browser.isFinishing());

		command("open", "{\"url\":\"http://land.example/\"}");
		browser = Robolectric.buildActivity(WebViewFullscreenActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		// The back key also finishes the browser.
		browser.onBackPressed();
		assertTrue(browser.isFinishing());
		// Each browser opening counts as an expand and each close as a collapse, whether it was
		// closed by the button or by back.
		assertEquals("[willPresentAd, adViewDidLoadAd, onAdExpand, onAdCollapsed, onAdExpand, onAdCollapsed]", events.toString());
	}

	/** onConfigurationChanged turns the frame of a showing frame MRAID ad with the screen. */
	@Test
	public void frameFollowsTheOrientation() throws Exception {
		render("m6", VmaxAdView.UX_FRAME, "Interstitial");
		ad.showAd();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// The frame image is the first child of the WebView's parent and is drawn behind the ad.
		ImageView frame = (ImageView) ((ViewGroup) web.getParent()).getChildAt(0);
		Bitmap before = ((BitmapDrawable) frame.getDrawable()).getBitmap();
		// Switches the device to landscape before telling the ad, which then redraws its frame.
		RuntimeEnvironment.setQualifiers("+land");
		ad.onConfigurationChanged();
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap after = ((BitmapDrawable) frame.getDrawable()).getBitmap();
		// the 320x50 ad in its 50 px border, first on its side, then upright
		assertEquals("370x100 100x370", before.getWidth() + "x" + before.getHeight() + " " + after.getWidth() + "x" + after.getHeight());
	}
}
