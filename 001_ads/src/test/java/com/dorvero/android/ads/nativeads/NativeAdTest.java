/*
 * Caches native JSON from a spot through cache, then checks the NativeAd fields, image downloads,
 * tracker requests and link intent, including JSON that points to other JSON through
 * VSERV_AD_FETCH_URL. Video tests put VAST XML in the "video" field and drive Robolectric's
 * ShadowMediaPlayer: the @Before hook stores each created player's shadow in player, and play
 * advances the main looper's clock, then waits for one tracker request. MediaInfo registered for
 * VIDEO sets a 4000 ms duration and the preparation delay, where a negative delay keeps
 * preparation from completing on its own.
 */
package com.dorvero.android.ads.nativeads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvero.android.ads.R;
import com.dorvero.android.ads.ServerTest;
import com.dorvero.android.ads.api.VmaxAdView;

import java.time.Duration;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

/** A native ad, and one whose "video" holds VAST XML, cached through VmaxAdView and shown. */
public class NativeAdTest extends ServerTest {

	static final String LINK = "http://land.example/";

	/** A cached native spot answering with that JSON; a browser handles the link. */
	VmaxAdView cache(String json) throws Exception {
		spot("n", json, "X-VSERV-MARKUP: native");
		// The resolve info makes the package manager report an activity for ACTION_VIEW on LINK,
		// so a click can start one, which the tests read back with getNextStartedActivity.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)), new ResolveInfo());
		VmaxAdView adView = new VmaxAdView(activity, "n", VmaxAdView.UX_NATIVE);
		adView.setAdListener(listener);
		adView.cacheAd();
		waitForEvent("adViewDidCacheAd");
		return adView;
	}

	@Test
	public void nativeAdGivesFieldsImagesTrackersAndLink() throws Exception {
		String[] images = { "imageIcon", "imageMain", "imageMedium", "imageBanner", "imageTile" };
		String json = "{\"title\":\"T\",\"desc\":\"D\",\"ctaText\":\"Go\",\"rating\":\"4.5\",\"linkUrl\":\"" + LINK + "\","
				+ "\"impTrackers\":[\"http://ads.example/imp\"],\"clickTrackers\":[\"http://ads.example/clk\"]";
		// Each image is served under img/ and added to the JSON, so the five images account for
		// the five /img/ requests checked below.
		for (String image : images) {
			file("img/" + image + ".png", "png");
			json += ",\"" + image + "\":\"http://ads.example/img/" + image + ".png\"";
		}
		VmaxAdView adView = cache(json + "}");
		NativeAd ad = adView.getNativeAd();
		assertEquals("T D Go 4.5 " + LINK, ad.getTitle() + " " + ad.getDesc() + " " + ad.getCtaText() + " " + ad.getRating() + " " + ad.getLink());
		for (VmaxImage image : new VmaxImage[] { ad.getIcon(), ad.getImageMain(), ad.getImageMedium(), ad.getImageBanner(), ad.getImageTile() })
			assertNotNull(image.getImageView().getDrawable());
		assertEquals(5, requests("/img/").size());

		FrameLayout container = new FrameLayout(activity);
		TextView cta = new TextView(activity);
		cta.setId(7);
		container.addView(cta);
		ad.registerViewForInteraction(adView, container, container, Collections.singletonList(cta));
		// Registering and clicking twice must still give one impression and one click request; the
		// 300 ms sleep after the first ones arrive leaves time for any duplicate before the counts
		// are checked.
		ad.registerViewForInteraction(adView, container, container, Collections.singletonList(cta));
		cta.performClick();
		cta.performClick();
		waitFor(() -> requests("/clk").size() > 0 && requests("/imp").size() > 0);
		Thread.sleep(300);
		assertEquals(1, requests("/imp").size());
		assertEquals(1, requests("/clk").size());
		assertTrue(events.toString(), events.contains("willPresentAd") && events.contains("didInteractWithAd") && events.contains("willLeaveApp"));
		assertEquals(LINK, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void clickOpensLinkForAnAdMadeWithTheApplicationContext() throws Exception {
		String json = "{\"title\":\"T\",\"linkUrl\":\"" + LINK + "\"}";
		VmaxAdView adView = cache(json);
		// Built with the application context rather than the activity, so the started activity is
		// recorded on the application.
		NativeAd ad = new NativeAd(new JSONObject(json), activity.getApplication());
		FrameLayout container = new FrameLayout(activity);
		TextView cta = new TextView(activity);
		cta.setId(7);
		container.addView(cta);
		ad.registerViewForInteraction(adView, container, container, Collections.singletonList(cta));
		cta.performClick();
		assertEquals(LINK, shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
	}

	@Test
	public void fetchUrlGivesRecommendedNativeWithMergedTrackers() throws Exception {
		file("rec.json", "{\"title\":\"R\",\"linkUrl\":\"" + LINK + "\",\"impTrackers\":[\"http://ads.example/imp2\"],\"clickTrackers\":[\"http://ads.example/clk2\"]}");
		// The outer JSON has only a fetch URL and its own trackers, while the fetched rec.json
		// gives the title; the trackers of both are fired, so imp1 plus imp2 and clk1 plus clk2
		// make the two requests of each kind expected below.
		VmaxAdView adView = cache("{\"VSERV_AD_FETCH_URL\":\"http://ads.example/rec.json\","
				+ "\"impTrackers\":[\"http://ads.example/imp1\"],\"clickTrackers\":[\"http://ads.example/clk1\"]}");
		NativeAd ad = adView.getNativeAd();
		assertEquals("R", ad.getTitle());
		FrameLayout container = new FrameLayout(activity);
		TextView title = new TextView(activity);
		container.addView(title);
		ad.registerViewForInteraction(adView, container, container, null);
		title.performClick();
		waitFor(() -> requests("/imp").size() == 2 && requests("/clk").size() == 2);
	}

	static final String VIDEO = "http://ads.example/v.mp4";

	ShadowMediaPlayer player;

	@Before
	public void player() {
		// Stores the shadow of each MediaPlayer created, so tests reach the one the media view
		// made; the error and timeout tests replace this listener.
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
	}

	/**
	 * A 4 s VAST with trackers for start, the three quartiles and complete, each on its own /t/
	 * path so requests can be counted per event.
	 */
	VmaxAdView cacheVideo() throws Exception {
		String track = "";
		for (String event : new String[] { "start", "firstQuartile", "midpoint", "thirdQuartile", "complete" })
			track += "<Tracking event=\"" + event + "\">http://ads.example/t/" + event + "</Tracking>";
		return cache(new JSONObject().put("title", "V").put("video", "<VAST version=\"2.0\"><Ad><InLine><Impression>http://ads.example/t/imp</Impression>"
				+ "<Creatives><Creative><Linear><Duration>00:00:04</Duration><TrackingEvents>" + track + "</TrackingEvents>"
				+ "<MediaFiles><MediaFile type=\"video/mp4\" bitrate=\"300\">" + VIDEO + "</MediaFile></MediaFiles>"
				+ "</Linear></Creative></Creatives></InLine></Ad></VAST>").toString());
	}

	void play(int ms, String tracked) throws Exception {
		// idleFor moves the main looper's clock forward and runs tasks due in that span, which
		// advances playback; exactly one request for the event is then expected.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		waitFor(() -> requests("/t/" + tracked).size() == 1);
	}

	@Test
	public void videoPlaysMutedTracksExpandsAndReplays() throws Exception {
		// A 4000 ms video with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(4000, 0));
		VmaxAdView adView = cacheVideo();
		NativeAd ad = adView.getNativeAd();
		VmaxNativeMediaView media = (VmaxNativeMediaView) ad.getMediaView();
		ViewGroup layout = (ViewGroup) media.getChildAt(0);
		FrameLayout container = new FrameLayout(activity);
		container.addView(adView);
		container.addView(media);
		activity.setContentView(container);
		ad.registerViewForInteraction(adView, container, container, null);
		// Playback starts as soon as the ad is registered, and it starts muted.
		assertTrue(player.isReallyPlaying());
		assertEquals(0f, player.getLeftVolume(), 0);
		assertTrue("nothing queued for hours", shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() - SystemClock.uptimeMillis() < 60000);
		// 1100 ms passes the 1000 ms quarter of the 4000 ms duration, so firstQuartile fires.
		play(1100, "firstQuartile");
		assertEquals(250, ((ProgressBar) layout.findViewById(R.id.mediacontroller_progress)).getProgress());

		// Expanding moves the layout out of the media view into another attached parent and turns
		// the volume up; the small-screen button puts it back in media and mutes again.
		layout.performClick();
		waitForEvent("onAdExpand");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(layout.isAttachedToWindow() && layout.getParent() != media);
		assertEquals(1f, player.getLeftVolume(), 0);
		layout.findViewById(R.id.smallscreenLayout).performClick();
		waitForEvent("onAdCollapsed");
		assertSame(media, layout.getParent());
		assertEquals(0f, player.getLeftVolume(), 0);

		// Each call adds 1000 ms to the 1100 ms so far, crossing midpoint at 2000, thirdQuartile
		// at 3000 and complete at 4000; "start" stays at one request despite the expand and
		// collapse.
		play(1000, "midpoint");
		play(1000, "thirdQuartile");
		play(1000, "complete");
		assertEquals(1, requests("/t/start").size());
		View replay = layout.findViewById(R.id.replayLayout);
		assertEquals(View.VISIBLE, replay.getVisibility());
		replay.performClick();
		assertTrue(player.isReallyPlaying());
	}

	@Test
	public void videoErrorCachesTheAdWithoutMediaOnce() throws Exception {
		// The negative delay keeps preparation from finishing, so the error posted to the main
		// looper is the player's only outcome.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(4000, -1));
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> new Handler(Looper.getMainLooper())
				.post(() -> shadow.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)));
		VmaxAdView adView = cacheVideo();
		// Thirty seconds of looper time lets any delayed work run; the ad must still be cached
		// exactly once, keeping its title and having no media view.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(events.toString(), 1, Collections.frequency(events, "adViewDidCacheAd"));
		assertEquals("V", adView.getNativeAd().getTitle());
		assertNull(adView.getNativeAd().getMediaView());
	}

	@Test
	public void videoNotPreparedInTimeIsReleased() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(4000, -1));
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
			player = shadow;
			// as on a device, a call the player's state does not allow throws
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
			// the 20 s preparing timeout passes
			new Handler(Looper.getMainLooper()).post(() -> ShadowSystemClock.advanceBy(Duration.ofSeconds(21)));
		});
		cacheVideo();
		// END is the state after release, so reaching it shows the timed-out player was released,
		// and the ASSERT behaviour shows no call along the way was invalid for its state.
		waitFor(() -> player.getState() == ShadowMediaPlayer.State.END);
	}
}
