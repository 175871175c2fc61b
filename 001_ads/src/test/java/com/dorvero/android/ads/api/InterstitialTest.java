/*
 * Exercises HTML interstitials shown in a PopupWindow, taken as the application's latest popup.
 * Time is moved forward by idling the main looper for set durations. Every spot carries a delay
 * header of 2, and the tests expect the close button to stay hidden for the first 2 s of display.
 */
package com.dorvero.android.ads.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dorvero.android.ads.ServerTest;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;

/** HTML interstitial through cacheAd/showAd and loadAd, its close, back key, cancel and timeouts. */
public class InterstitialTest extends ServerTest {

	private VmaxAdView interstitial(String id) throws Exception {
		spot(id, "<div>ad</div>", "X-VSERV-MARKUP: html", "X-VSERV-ZONE-TYPE: Interstitial", "X-VSERV-DELAY: 2");
		VmaxAdView ad = new VmaxAdView(activity, id, VmaxAdView.UX_INTERSTITIAL);
		ad.setAdListener(listener);
		return ad;
	}

	private PopupWindow popup() {
		return shadowOf(activity.getApplication()).getLatestPopupWindow();
	}

	private View view(PopupWindow popup, String id) {
		return popup.getContentView().findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
	}

	/**
	 * Moves the looper clock forward by ms and runs tasks posted within that span; idle(0) runs
	 * only what is already due.
	 */
	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void cacheShowAndClose() throws Exception {
		VmaxAdView ad = interstitial("i1");
		ad.cacheAd();
		waitFor(() -> ad.pendingWebView != null && shadowOf(ad.pendingWebView).getLastLoadedUrl() != null);
		// The page has to be reported finished before the cache callback can arrive.
		shadowOf(ad.pendingWebView).getWebViewClient().onPageFinished(ad.pendingWebView, null);
		waitForEvent("adViewDidCacheAd");
		ad.showAd();
		idle(300);
		PopupWindow popup = popup();
		assertTrue(popup.isShowing());
		assertTrue(((ViewGroup) popup.getContentView()).getChildAt(0) instanceof PluginlessWebView);
		assertEquals(View.GONE, view(popup, "pb_billBoard_progress").getVisibility());
		assertEquals(View.GONE, view(popup, "iv_close_button").getVisibility());
		// 300 ms plus 2000 ms passes the 2 s delay, so the close button must now be visible.
		idle(2000);
		assertEquals(View.VISIBLE, view(popup, "iv_close_button").getVisibility());
		view(popup, "iv_close_button").performClick();
		idle(0);
		assertFalse(popup.isShowing());
		// willPresentAd and adViewDidLoadAd come only at showAd, after the cache callback.
		assertEquals("[adViewDidCacheAd, willPresentAd, adViewDidLoadAd, willDismissAd]", events.toString());
	}

	@Test
	public void loadShowsPlaceholderThenAdAndBackKeyDismisses() throws Exception {
		VmaxAdView ad = interstitial("i2");
		ad.loadAd();
		idle(0);
		// loadAd first shows a placeholder popup, and its cancel button stays hidden unless the
		// load times out.
		PopupWindow placeholder = popup();
		assertTrue(placeholder.isShowing());
		assertEquals(View.GONE, view(placeholder, "iv_cancel_button").getVisibility());
		waitForEvent("adViewDidLoadAd");
		// 2300 ms covers the 2 s close delay with some slack; by now the latest popup is the ad,
		// not the placeholder.
		idle(2300);
		PopupWindow popup = popup();
		assertTrue(popup.isShowing());
		View window = popup.getContentView().getRootView();
		// Both the down and the up events are sent to the popup's root view, and the test expects
		// the pair to dismiss it.
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(0);
		assertFalse(popup.isShowing());
		assertEquals("[willPresentAd, adViewDidLoadAd, willDismissAd]", events.toString());
	}

	@Test
	public void cancelAdEndsShowingAd() throws Exception {
		VmaxAdView ad = interstitial("i3");
		ad.loadAd();
		waitForEvent("adViewDidLoadAd");
		idle(300);
		ad.cancelAd();
		idle(0);
		assertFalse(popup().isShowing());
		// cancelAd must report the dismissal exactly once.
		assertEquals(1, Collections.frequency(events, "willDismissAd"));
	}

	@Test
	public void noAnswerTimesOut() throws Exception {
		// A listening socket that never accepts or answers; its backlog of 10 queues all three
		// connections, so every request hangs.
		try (ServerSocket silent = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
			System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
			interstitial("t1").cacheAd();
			VmaxAdView banner = new VmaxAdView(activity, "t2", VmaxAdView.UX_BANNER);
			banner.setAdListener(listener);
			banner.loadAd();
			VmaxAdView ad = interstitial("t3");
			ad.loadAd();
			// 21 s of looper time passes, after which only the cache failure and one load failure
			// have arrived.
			idle(21000);
			assertEquals("[didFailedToCacheAd:Timed out, didFailedToLoadAd:Timed out]", events.toString());
			View cancel = view(popup(), "iv_cancel_button");
			assertEquals(View.VISIBLE, cancel.getVisibility());
			cancel.performClick();
			// Clicking the now-visible cancel button is expected to add a third failure with the
			// same text.
			assertEquals("didFailedToLoadAd:Timed out", events.get(2));
		}
	}
}
