/*
 * Runs a VmaxNativeIcon against a native ad cached from the test server. icon() caches the ad and
 * registers a listener that stores the attached container or records attach failures in events,
 * and the tests then click the tile and the popup's views. The tile exists only once attached is
 * set, and popup() must follow the click that shows the popup.
 */
package com.dorvero.android.ads.nativeHelper.Icon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvero.android.ads.ServerTest;
import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.nativeads.NativeViewListener;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The icon tile of a cached native ad and its popup. */
public class VmaxNativeIconTest extends ServerTest {

	/**
	 * Serves as both the ad's linkUrl and the ACTION_VIEW target the package manager resolves, so
	 * the CTA click can start an activity for it.
	 */
	static final String LINK = "http://land.example/";

	/**
	 * Set from onAttachSuccess and polled by waitFor; JUnit makes a new test instance per test, so
	 * it is null at each start.
	 */
	ViewGroup attached;

	/** A VmaxNativeIcon on a cached native ad of that JSON, element set, setNativeAd() called. */
	VmaxNativeIcon icon(String json, String element) throws Exception {
		file("img/i.png", "png");
		spot("n", json, "X-VSERV-MARKUP: native");
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)), new ResolveInfo());
		VmaxAdView adView = new VmaxAdView(activity, "n", VmaxAdView.UX_NATIVE);
		activity.setContentView(adView);
		adView.setAdListener(listener);
		adView.cacheAd();
		// The icon is built only after the cache event, so setNativeAd() finds a cached ad.
		waitForEvent("adViewDidCacheAd");
		VmaxNativeIcon icon = new VmaxNativeIcon(adView);
		icon.setNativeViewListener(new NativeViewListener() {
			public void onAttachSuccess(ViewGroup container) { attached = container; }
			public void onAttachFailed(String error) { events.add("onAttachFailed:" + error); }
		});
		icon.setImageElement(element);
		icon.setIconStyleName("vmax_iconPopup");
		icon.setNativeAd();
		return icon;
	}

	PopupWindow popup() {
		// Runs 100 ms of main-looper time so posted UI work happens first; if no new popup was
		// shown, the latest one is the earlier popup.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	View find(View view, String id) {
		return view.findViewById(view.getResources().getIdentifier(id, "id", view.getContext().getPackageName()));
	}

	@Test
	public void tileOpensPopupThatClosesAndLinks() throws Exception {
		VmaxNativeIcon icon = icon("{\"title\":\"T\",\"desc\":\"D\",\"ctaText\":\"Go\",\"linkUrl\":\"" + LINK + "\",\"adChoiceUrl\":\"http://choice.example/\","
				+ "\"imageIcon\":\"http://ads.example/img/i.png\",\"imageMain\":\"http://ads.example/img/i.png\"}", "imageIcon");
		waitFor(() -> attached != null);
		ImageView tile = (ImageView) attached.getChildAt(0);
		assertNotNull(tile.getDrawable());

		// The tile click opens the popup and fires onAdExpand; in the popup, the ad-choice view
		// opens adChoiceUrl.
		tile.performClick();
		waitForEvent("onAdExpand");
		View content = popup().getContentView();
		assertEquals("T", ((TextView) find(content, "vmax_title")).getText().toString());
		assertEquals("D", ((TextView) find(content, "vmax_desc")).getText().toString());
		assertNotNull(((ImageView) find(content, "vmax_image")).getDrawable());
		find(content, "vmax_adchoice").performClick();
		assertEquals("http://choice.example/", shadowOf(activity).getNextStartedActivity().getDataString());
		find(content, "vmax_close_iconAd").performClick();
		waitForEvent("onAdCollapsed");

		tile.performClick();
		PopupWindow popup = popup();
		// Landscape swaps in another content view and portrait restores the same one; the popup
		// keeps showing and the onAdCollapsed count stays at 1.
		icon.onOrientationChangedToLandscape();
		assertNotSame(content, popup().getContentView());
		icon.onOrientationChangedToPortrait();
		assertSame(content, popup().getContentView());
		assertTrue(popup.isShowing() && Collections.frequency(events, "onAdCollapsed") == 1);
		// Back on the content dismisses the popup, and a second onAdCollapsed confirms it.
		content.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(() -> Collections.frequency(events, "onAdCollapsed") == 2);

		// The CTA of the restored portrait view still opens LINK after the popup has closed.
		TextView cta = (TextView) find(content, "vmax_cta");
		assertEquals("Go", cta.getText().toString());
		cta.performClick();
		assertEquals(LINK, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void rotationWhileClosedKeepsTheNextCollapse() throws Exception {
		// Rotating before the popup has ever opened must not swallow the onAdCollapsed of the
		// first close.
		VmaxNativeIcon icon = icon("{\"title\":\"T\",\"imageIcon\":\"http://ads.example/img/i.png\"}", "imageIcon");
		waitFor(() -> attached != null);
		icon.onOrientationChangedToLandscape();
		attached.getChildAt(0).performClick();
		waitForEvent("onAdExpand");
		find(popup().getContentView(), "vmax_close_iconAd").performClick();
		waitForEvent("onAdCollapsed");
	}

	@Test
	public void missingElementFailsTheAttach() throws Exception {
		// The JSON has no imageTile, so the attach fails with this message.
		icon("{\"title\":\"T\",\"imageIcon\":\"http://ads.example/img/i.png\"}", "imageTile");
		waitForEvent("onAttachFailed:Cannot display imageTile ,Insufficient native elements.");
	}
}
