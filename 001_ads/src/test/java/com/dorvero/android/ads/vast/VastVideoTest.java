/*
 * Tests the VAST interstitial path from caching through playing to failure cases. inline builds an
 * InLine ad whose tracking, error, impression and click URLs all end in "?e=<event>", so
 * requests("e=<event>") counts each beacon. vastAd serves a spot and returns a VmaxAdView for it.
 * Tests that show an ad build VastBillBoardActivity from the recorded intent and prepare its
 * VideoView by hand. The rest vary the body or the network type to check no fill, media choice,
 * whether the media is pre-cached, and failures at play time.
 */
package com.dorvero.android.ads.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import com.dorvero.android.ads.ServerTest;
import com.dorvero.android.ads.api.VmaxAdView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

/**
 * VAST video interstitial: a Wrapper ad fetched, its InLine media pre-cached and played
 * full screen by VastBillBoardActivity, with its tracking reaching the server.
 */
public class VastVideoTest extends ServerTest {

	/**
	 * FrameVideoTest and VastExtractionTest use it too; each tag gives its own URL prefix, and the
	 * ad lasts 4 s with a single 300 kbps mp4.
	 */
	static String inline(String tag) {
		String t = "http://ads.example/t/" + tag + "?e=";
		StringBuilder events = new StringBuilder();
		for (String e : new String[] { "start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "mute",
				"unmute", "pause", "resume", "close" })
			events.append("<Tracking event=\"").append(e).append("\">").append(t).append(e).append("</Tracking>");
		return "<VAST version=\"2.0\"><Ad id=\"1\"><InLine><AdSystem>s</AdSystem><Error>" + t + "error</Error>"
				+ "<Impression>" + t + "impression</Impression><Creatives><Creative><Linear><Duration>00:00:04"
				+ "</Duration><TrackingEvents>" + events + "</TrackingEvents><VideoClicks><ClickThrough>"
				+ "http://land.example/</ClickThrough><ClickTracking>" + t + "click</ClickTracking></VideoClicks>"
				+ "<MediaFiles><MediaFile type=\"video/mp4\" bitrate=\"300\">http://ads.example/media/v.mp4"
				+ "</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
	}

	/** A VAST interstitial spot served with the headers, and its view. */
	VmaxAdView vastAd(String id, String body, String... headers) throws Exception {
		// The markup and zone headers always come after the caller's own headers.
		spot(id, body, String.join("\n", headers) + "\nX-VSERV-MARKUP: vast\nX-VSERV-ZONE-TYPE: Interstitial");
		VmaxAdView ad = new VmaxAdView(activity, id, VmaxAdView.UX_INTERSTITIAL);
		ad.setAdListener(listener);
		return ad;
	}

	@Test
	public void wrapperVideoIsCachedPlayedAndTracked() throws Exception {
		// The wrapper below points its VASTAdTagURI at this file, so the InLine ad is fetched in a
		// second step.
		file("vast/inline.xml", inline("v"));
		file("media/v.mp4", "video");
		VmaxAdView ad = vastAd("v1", "<VAST version=\"2.0\"><Ad id=\"2\"><Wrapper><AdSystem>s</AdSystem>"
				+ "<VASTAdTagURI>http://ads.example/vast/inline.xml</VASTAdTagURI><Impression>"
				+ "http://ads.example/t/w?e=impression</Impression></Wrapper></Ad></VAST>", "X-VSERV-DELAY: 2");
		ad.cacheAd();
		waitForEvent("adViewDidCacheAd");
		// The pre-cached media is stored as Video/<spot id>vast.mp4 under the cache directory, so
		// spot "v1" gives v1vast.mp4.
		File cached = new File(activity.getCacheDir(), "Video/v1vast.mp4");
		assertTrue(cached.isFile());

		ad.showAd();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The player is sent the local cached file, not the remote URL.
		assertEquals(cached.getAbsolutePath(), intent.getStringExtra("video_url"));
		ActivityController<VastBillBoardActivity> controller = Robolectric.buildActivity(VastBillBoardActivity.class,
				intent).setup();
		VastBillBoardActivity player = controller.get();
		// the device's part: the player VideoView prepares for the file
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
		MediaPlayer mp = new MediaPlayer();
		mp.setDataSource(cached.getPath());
		mp.prepare();
		shadowOf(player.videoView).setDuration(4000);
		shadowOf(player.videoView).getOnPreparedListener().onPrepared(mp);
		// Two impressions: one from the wrapper and one from the InLine ad it wraps.
		waitFor(() -> requests("e=start").size() == 1 && requests("e=impression").size() == 2);
		assertTrue(player.closeButton.getVisibility() != View.VISIBLE);
		// The close button is hidden until the 2 s X-VSERV-DELAY has passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, player.closeButton.getVisibility());

		// With 4000 ms, the quartiles fall at 1000, 2000 and 3000 ms; seeking to 1100, 2100 and
		// 3100 gives 1, 2 and 3 as position / 1000. "Quartile" matches both firstQuartile and
		// thirdQuartile.
		for (int position : new int[] { 1100, 2100, 3100 }) {
			player.videoView.seekTo(position);
			waitFor(() -> requests("Quartile").size() + requests("midpoint").size() == position / 1000);
		}
		// Two clicks: mute, then unmute.
		player.soundButton.performClick();
		player.soundButton.performClick();
		controller.pause().resume();
		// Replay must not fire start or the quartiles again, since each beacon is checked to
		// arrive only once below.
		player.findViewById(player.getResources().getIdentifier("iv_replay_video", "id", player.getPackageName()))
				.performClick();

		// The browser is registered for both a general URL and the landing URL, so that checking
		// for a browser and opening the click-through both succeed.
		ResolveInfo browser = new ResolveInfo(); // the device has a browser
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = browser.activityInfo.name = "browser";
		for (String url : new String[] { "http://google.com", "http://land.example/" })
			shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
		// A touch on the video opens the ClickThrough URL and sends the click beacon.
		player.videoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals("http://land.example/", shadowOf(player).getNextStartedActivity().getDataString());

		shadowOf(player.videoView).getOnCompletionListener().onCompletion(mp);
		player.closeButton.performClick();
		assertTrue(player.isFinishing());
		// Closing the player removes the cached media file.
		waitFor(() -> !cached.exists());
		for (String event : new String[] { "complete", "mute", "unmute", "pause", "resume", "close", "click" })
			waitFor(() -> requests("e=" + event).size() == 1);
		assertEquals("[adViewDidCacheAd, willPresentAd, adViewDidLoadAd, didInteractWithAd, willLeaveApp, "
				+ "onVideoView:true, willDismissAd]", events.toString());
		controller.pause().stop().destroy(); // the closed player keeps no ten-hour progress bar hide queued
		assertTrue(shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toHours() < 1);
	}

	@Test
	public void playerErrorFiresErrorUrlsAndFails() throws Exception {
		// loadAd shows the ad once it is loaded, so a player intent is already waiting when the
		// load event arrives.
		VmaxAdView ad = vastAd("v2", inline("e"));
		ad.loadAd();
		waitForEvent("adViewDidLoadAd");
		VastBillBoardActivity player = Robolectric.buildActivity(VastBillBoardActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		shadowOf(player.videoView).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		// The error popup's positive button ends the player, sends the Error URL and reports the
		// failure.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> requests("e=error").size() == 1);
		assertTrue(player.isFinishing());
		assertTrue(events.contains("didFailedToLoadAd:Video Ad Error"));
	}

	@Test
	public void vastWithoutAdOrWrappedAdIsNoFill() throws Exception {
		VmaxAdView ad = vastAd("v3", "<VAST version=\"2.0\"></VAST>");
		ad.cacheAd();
		waitForEvent("didFailedToCacheAd:No ad in inventory");
		// Cleared so the second wait cannot be satisfied by the first no-fill event.
		events.clear();
		// a wrapper whose ad can't be fetched
		vastAd("v6", "<VAST version=\"2.0\"><Ad id=\"2\"><Wrapper><AdSystem>s</AdSystem><VASTAdTagURI>"
				+ "http://127.0.0.1:1/inline.xml</VASTAdTagURI></Wrapper></Ad></VAST>").cacheAd();
		waitForEvent("didFailedToCacheAd:No ad in inventory");
	}

	@Test
	public void wifiTakesTheHighestBitrateMp4() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Two files are inserted before the original one: a 900 kbps webm and a 600 kbps mp4. On
		// wifi the highest mp4 is chosen, 600 over 300, and the webm is passed over despite its
		// higher bitrate.
		VmaxAdView ad = vastAd("v7", inline("w").replace("<MediaFile ", "<MediaFile type=\"video/webm\" bitrate=\"900\">"
				+ "http://ads.example/media/v.webm</MediaFile><MediaFile type=\"video/mp4\" bitrate=\"600\">"
				+ "http://ads.example/media/hi.mp4</MediaFile><MediaFile "));
		ad.cacheAd();
		waitForEvent("adViewDidCacheAd");
		assertEquals(1, requests("media/hi.mp4").size());
	}

	@Test
	public void networkClass3SkipsThePreCache() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// LTE counts as network class 3, so caching the ad does not download the media.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
		VmaxAdView ad = vastAd("v4", inline("n"));
		ad.cacheAd();
		waitForEvent("adViewDidCacheAd");
		ad.showAd();
		// Without a pre-cache the player gets the remote URL, and no media request reaches the
		// server.
		assertEquals("http://ads.example/media/v.mp4",
				shadowOf(activity).getNextStartedActivity().getStringExtra("video_url"));
		assertTrue(requests("media").isEmpty());
	}

	@Test
	public void vastWithoutVideoFileIsCachedThenFailsAtShow() throws Exception {
		// The only media file no longer has a video type, so caching still succeeds and the
		// failure shows only when the player starts.
		VmaxAdView ad = vastAd("v5", inline("x").replace("video/mp4", "application/javascript"));
		ad.cacheAd();
		waitForEvent("adViewDidCacheAd");
		ad.showAd();
		VastBillBoardActivity player = Robolectric.buildActivity(VastBillBoardActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		assertTrue(player.isFinishing());
		// The failure reaches the listener as a cache failure, even though it happened at show.
		assertTrue(events.contains("didFailedToCacheAd:Video Ad Error"));
	}
}
