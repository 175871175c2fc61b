/*
 * Tests an ad played on the app's own VideoView inside its container (UX_IN_CONTENT_VIDEO). show
 * serves an 8 s ad with a 2 s skip delay and a full set of tracking URLs, then waits for its start
 * and impression beacons. The tests then drive the overlay: the skip countdown, click-through,
 * expanding into the "Video Dialog" fragment and collapsing back, pause, resume and back,
 * rotation. Each test checks the beacons, the listener events and that the player hands over to
 * CONTENT once the ad ends.
 */
package com.dorvero.android.ads.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.dorvero.android.ads.ServerTest;
import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.mediation.partners.VMAXSampleVideoPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

/**
 * A VAST ad on the app's own player (UX_IN_CONTENT_VIDEO) with its overlay, then the
 * app's content on the same player.
 */
public class InContentVideoTest extends ServerTest {

	/**
	 * The content URL given to setVideoPlayerDetails; the player must be set to it once the ad has
	 * ended.
	 */
	private static final String CONTENT = "http://media.example/content.mp4";

	private FrameLayout container;
	/**
	 * Left null by default; a test that assigns it before show gets its own player in the
	 * container.
	 */
	private VMAXSampleVideoPlayer player;
	/**
	 * Shadow of the app's player, used to read its path and state and to fire its completion
	 * listener.
	 */
	private ShadowVideoView video;
	private VmaxAdView adView;

	/** An app's player that reports every start, a resumed one too, as play. */
	private static class AppPlayer extends VMAXSampleVideoPlayer {
		/**
		 * The registered callbacks, used only by play.
		 */
		private final List<PlayerCallback> callbacks = new ArrayList<PlayerCallback>();

		AppPlayer(Context context) {
			super(context);
		}

		@Override
		public void play() {
			// Read before start, since start makes isPlaying true, and a resumed start must still
			// count as a play.
			boolean stopped = !isPlaying();
			start();
			if (stopped)
				for (PlayerCallback callback : new ArrayList<PlayerCallback>(callbacks))
					callback.onPlay();
		}

		@Override
		public void addPlayerCallback(PlayerCallback callback) {
			callbacks.add(callback);
		}

		@Override
		public void removePlayerCallback(PlayerCallback callback) {
			callbacks.remove(callback);
		}
	}

	private static String track(String event) {
		// Each tracking URL ends with its event name, so fired can find "t.example/<event>" among
		// the server's requests.
		return "<Tracking event=\"" + event + "\">http://t.example/" + event + "</Tracking>";
	}

	private View find(View root, String id) {
		return root.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
	}

	private boolean fired(String event) {
		return !requests("t.example/" + event).isEmpty();
	}

	/** Caches and shows the ad (2 s skip delay) on an 8 s player; waits for its start beacons. */
	private void show() throws Exception {
		// The InLine ad has start, firstQuartile, pause, resume, complete and close tracking plus
		// a click-through; X-VSERV-DELAY: 2 is the 2 s skip delay.
		spot("ic", "<VAST version=\"2.0\"><Ad id=\"1\"><InLine><AdSystem>s</AdSystem>"
				+ "<Impression>http://t.example/impression</Impression><Creatives><Creative><Linear><TrackingEvents>"
				+ track("start") + track("firstQuartile") + track("pause") + track("resume") + track("complete")
				+ track("close") + "</TrackingEvents><VideoClicks><ClickThrough>http://land.example/</ClickThrough>"
				+ "</VideoClicks><MediaFiles><MediaFile type=\"video/mp4\" bitrate=\"300\">http://media.example/ad.mp4"
				+ "</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>",
				"X-VSERV-ZONE-TYPE: Billboard", "X-VSERV-MARKUP: vast", "X-VSERV-DELAY: 2");
		file("ad.mp4", "video");
		container = new FrameLayout(activity);
		if (player == null)
			player = new VMAXSampleVideoPlayer(activity);
		container.addView(player);
		activity.setContentView(container);
		// Read only after addView, so it also covers the AppPlayer of the last test.
		video = shadowOf(player);
		adView = new VmaxAdView(activity, "ic", VmaxAdView.UX_IN_CONTENT_VIDEO);
		adView.setAdListener(listener);
		// Hands the ad the container, the player and the content URL to go back to when the ad
		// ends.
		adView.setVideoPlayerDetails(container, player, CONTENT);
		adView.cacheAd();
		waitForEvent("adViewDidCacheAd");
		adView.showAd();
		// showAd starts the app's player right away.
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// Set after showAd: with 8000 ms the first quartile falls at 2000 ms, which seekTo(3000)
		// later passes.
		video.setDuration(8000);
		waitFor(() -> fired("start") && fired("impression"));
	}

	private DialogFragment expand() throws Exception {
		find(container, "fullscreenLayout").performClick();
		waitForEvent("onAdExpand");
		// The expanded player is a DialogFragment found by this tag; it returns null when the
		// dialog is not shown.
		return (DialogFragment) activity.getFragmentManager().findFragmentByTag("Video Dialog");
	}

	@Test
	public void adPlaysWithOverlayExpandsAndHandsOverToContent() throws Exception {
		show();
		assertEquals(View.VISIBLE, find(container, "skipdelayLayout").getVisibility());
		assertEquals(View.GONE, find(container, "skipLayout").getVisibility());
		// After 3 s the 2 s skip delay is over, so the countdown gives way to the skip button.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.VISIBLE, find(container, "skipLayout").getVisibility());

		Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://google.com"));
		// Registers a handler for a browser intent so the click-through has somewhere to go.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(browser, new ResolveInfo());
		// Child 0 is the app's player; child 1 is the view the ad added on top, and clicking it
		// opens the ClickThrough URL.
		container.getChildAt(1).performClick();
		assertEquals("http://land.example/", shadowOf(activity).getNextStartedActivity().getDataString());

		find(expand().getDialog().getWindow().getDecorView(), "iv_vmax_smallscreen").performClick();
		waitForEvent("onAdCollapsed");
		player.seekTo(3000);
		waitFor(() -> fired("firstQuartile"));
		player.seekTo(8000);
		video.getOnCompletionListener().onCompletion(null);
		waitFor(() -> fired("complete"));
		// The full order of listener events; a repeated or missing event fails the test.
		assertEquals(Arrays.asList("adViewDidCacheAd", "willPresentAd", "adViewDidLoadAd", "didInteractWithAd",
				"willLeaveApp", "onAdExpand", "onAdCollapsed", "onVideoView:true", "willDismissAd"), events);
		assertEquals(CONTENT, video.getVideoPath());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// Only the player is left in the container, so the ad's overlay has been removed.
		assertEquals(1, container.getChildCount());
	}

	@Test
	public void skipClosesTheAdAndPlaysContent() throws Exception {
		show();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		find(container, "skipLayout").performClick();
		waitFor(() -> fired("close"));
		// The close beacon goes out before the dismiss event, and the test waits for both.
		waitForEvent("willDismissAd");
		assertEquals(CONTENT, video.getVideoPath());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	@Test
	public void endInExpandedDialogReportsOnce() throws Exception {
		show();
		VideoView full = (VideoView) find(expand().getDialog().getWindow().getDecorView(), "incontentDialogFragmentVideo");
		shadowOf(full).getOnCompletionListener().onCompletion(null);
		waitFor(() -> fired("complete"));
		assertEquals(Arrays.asList("adViewDidCacheAd", "willPresentAd", "adViewDidLoadAd", "onAdExpand",
				"onAdCollapsed", "onVideoView:true", "willDismissAd"), events);
		assertEquals(CONTENT, video.getVideoPath());
	}

	@Test
	public void expandedDialogRefreshesItsTimeOncePerSecond() throws Exception {
		show();
		VideoView full = (VideoView) find(expand().getDialog().getWindow().getDecorView(), "incontentDialogFragmentVideo");
		shadowOf(full).setDuration(8000);
		// Two seconds of looper time after expanding lets the dialog's time label begin.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the time label starts
		Thread.sleep(600);
		// The label's first refresh arrives after the 600 ms wait and runs here; if the looper is
		// still idle 100 ms later, no faster second refresh was posted.
		shadowOf(Looper.getMainLooper()).idle(); // its first refresh
		Thread.sleep(100);
		boolean idle = shadowOf(Looper.getMainLooper()).isIdle();
		// Stops the label's thread before the assertion, so it is stopped even when the assertion
		// fails.
		full.stopPlayback(); // ends the label's thread
		assertTrue(idle);
	}

	@Test
	public void rotationClosesTheExpandedDialog() throws Exception {
		// A host built through a controller can be recreated, and it replaces the ServerTest
		// activity for show.
		ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
		activity = host.get();
		show();
		expand();
		host.recreate(); // as on rotation
		shadowOf(Looper.getMainLooper()).idle();
		// The recreated activity must not restore the expanded dialog.
		assertNull(host.get().getFragmentManager().findFragmentByTag("Video Dialog"));
	}

	@Test
	public void pauseResumeAndBackReachThePlayer() throws Exception {
		show();
		adView.onPause();
		// onPause, onResume and onBackPressed on the ad view go through to the app's player as
		// pause, start and stop.
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
		adView.onResume();
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		adView.onBackPressed();
		assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
		waitFor(() -> fired("pause") && fired("resume") && fired("close"));
		waitForEvent("willDismissAd");
		// nothing of the ad's is left to run
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// Zero means no task is left scheduled on the main looper after those 4 s.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void collapseDuringCountdownLeavesOneCountdown() throws Exception {
		show();
		find(expand().getDialog().getWindow().getDecorView(), "iv_vmax_smallscreen").performClick();
		// The 2.5 s idle ends within the 2 s skip delay plus some slack, so the skip button shows
		// only if a single countdown is still running after the collapse.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals(View.VISIBLE, find(container, "skipLayout").getVisibility());
	}

	@Test
	public void skipStaysAfterPauseResumeAndCollapse() throws Exception {
		show();
		// The skip button has shown by 4 s; the pause, resume, expand and collapse that follow
		// must not hide it again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		adView.onPause();
		adView.onResume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(View.VISIBLE, find(container, "skipLayout").getVisibility());
		DialogFragment dialog = expand();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		find(dialog.getDialog().getWindow().getDecorView(), "iv_vmax_smallscreen").performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, find(container, "skipLayout").getVisibility());
	}

	@Test
	public void appPlayerReportingPlayOnResumeKeepsSpinnerHiddenAndDialogPosition() throws Exception {
		// Set before show so show puts the AppPlayer in the container; its play reports a resume
		// as a new play.
		player = new AppPlayer(activity);
		show();
		player.seekTo(1000);
		adView.onPause();
		adView.onResume();
		// The loading spinner stays hidden after a resume that the player reports as a play.
		assertEquals(View.GONE, find(container, "pb_video_loading").getVisibility());
		DialogFragment dialog = expand();
		View root = dialog.getDialog().getWindow().getDecorView();
		((VideoView) find(root, "incontentDialogFragmentVideo")).seekTo(5000);
		find(root, "iv_vmax_smallscreen").performClick();
		// The position reached in the dialog, 5000 ms, is carried back to the app's player on
		// collapse.
		assertEquals(5000, player.getCurrentPosition());
	}
}
