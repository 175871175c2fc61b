/*
 * Plays a frame VAST ad (UX_FRAME) through VastBillBoardFrameActivity. play serves VastVideoTest's
 * InLine ad and caches it, then shows it and builds the frame activity from the recorded intent.
 * It then prepares a MediaPlayer whose video width the caller picks, and hands it to the
 * VideoView. It returns once the start and impression beacons have each arrived once. The tests
 * then inspect the frame and close images, cancelAd and a zero-width video.
 */
package com.dorvero.android.ads.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;

import com.dorvero.android.ads.ServerTest;
import com.dorvero.android.ads.api.VmaxAdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Frame VAST: UX_FRAME plays in VastBillBoardFrameActivity with the app's frame and close
 * images (src/test/res stands in for the app's drawables), and cancelAd closes it.
 */
public class FrameVideoTest extends ServerTest {

	/**
	 * Kept so the test can call cancelAd on the ad that play showed.
	 */
	private VmaxAdView ad;

	/** Shows a frame ad and prepares its player for a video of that width (0: audio only). */
	private ActivityController<VastBillBoardFrameActivity> play(int width) throws Exception {
		file("media/v.mp4", "video");
		// inline("f") makes every tracking URL end in "?e=<event>", which is what
		// requests("e=start") counts.
		spot("f1", VastVideoTest.inline("f"), "X-VSERV-MARKUP: vast", "X-VSERV-ZONE-TYPE: Interstitial");
		ad = new VmaxAdView(activity, "f1", VmaxAdView.UX_FRAME);
		ad.setAdListener(listener);
		ad.cacheAd();
		waitForEvent("adViewDidCacheAd");
		ad.showAd();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		ActivityController<VastBillBoardFrameActivity> controller = Robolectric.buildActivity(
				VastBillBoardFrameActivity.class, intent).setup();
		// The activity is given the video location in its "video_url" extra; the shadow player
		// needs media info for exactly that source.
		String url = intent.getStringExtra("video_url");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(4000, 0));
		// the device's part: a prepared player that knows the video's size
		MediaPlayer mp = new MediaPlayer() {
			public int getVideoWidth() { return width; }
			// Keeps a 16:9 shape: width 640 gives height 360, and width 0 gives height 0, which
			// stands for audio only.
			public int getVideoHeight() { return width * 9 / 16; }
		};
		mp.setDataSource(url);
		mp.prepare();
		shadowOf(controller.get().videoView).getOnPreparedListener().onPrepared(mp);
		// Exactly one start and one impression beacon: more than one would mean a doubled report.
		waitFor(() -> requests("e=start").size() == 1 && requests("e=impression").size() == 1);
		return controller;
	}

	@Test
	public void frameVideoShowsTheAppFrameAndCancelAdClosesIt() throws Exception {
		ActivityController<VastBillBoardFrameActivity> controller = play(640);
		VastBillBoardFrameActivity player = controller.get();
		// the frame is scaled round the video to the screen width, the close image is the app's
		assertEquals(player.screenWidth, ((BitmapDrawable) player.frameImage.getDrawable()).getBitmap().getWidth());
		assertTrue(player.closeButton.getDrawable() instanceof BitmapDrawable);

		ad.cancelAd();
		assertTrue(player.isFinishing());
		assertTrue(events.contains("willDismissAd"));
		controller.pause().stop().destroy(); // as the system follows finish(): ends the quartile poller
		// After destroy, nothing far in the future may stay queued on the main looper.
		assertTrue(shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toHours() < 1);
	}

	@Test
	public void audioOnlyFrameVideoPlays() throws Exception {
		ActivityController<VastBillBoardFrameActivity> controller = play(0);
		// A zero-sized video must not end the frame activity.
		assertFalse(controller.get().isFinishing());
		controller.pause();
	}
}
