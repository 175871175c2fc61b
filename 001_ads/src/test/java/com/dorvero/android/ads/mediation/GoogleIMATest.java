/*
 * Serves a spot whose mediation header names the GoogleIMA adapter with an mp4 ad tag and an
 * impression URL, and caches it for in-content video on a VMAXSampleVideoPlayer watched through
 * ShadowVideoView. One test shows the ad, pauses, resumes and completes it, then checks the
 * listener events and the switch to the content URL. The other destroys the view before showing
 * and expects a cache failure with the content playing.
 */
package com.dorvero.android.ads.mediation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.FrameLayout;

import com.dorvero.android.ads.ServerTest;
import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.mediation.partners.VMAXSampleVideoPlayer;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

/**
 * GoogleIMA: the mediation header names the IMA adapter, whose ad tag plays on the app's
 * player (IMA stand-in); then the app's content plays there.
 */
public class GoogleIMATest extends ServerTest {

	/**
	 * Set by cachedAdView; read through shadowOf to see the video view's path and play state.
	 */
	private VMAXSampleVideoPlayer player;

	/** Caches the IMA ad tag for the app's player, in a container set as the activity's content. */
	private VmaxAdView cachedAdView() throws Exception {
		spot("ima", "", "X-VSERV-ZONE-TYPE: Billboard", "X-VSERV-MEDIATION: {\"adnetwork_class\":"
				+ "\"com.dorvero.android.ads.mediation.partners.GoogleIMA\",\"adnetwork_params\":"
				+ "{\"ad_tag_url\":\"http://media.example/ima.mp4\",\"impression\":[\"http://t.example/imp\"]}}");
		FrameLayout container = new FrameLayout(activity);
		player = new VMAXSampleVideoPlayer(activity);
		container.addView(player);
		activity.setContentView(container);
		VmaxAdView adView = new VmaxAdView(activity, "ima", VmaxAdView.UX_IN_CONTENT_VIDEO);
		adView.setAdListener(listener);
		adView.setVideoPlayerDetails(container, player, "http://media.example/content.mp4");
		adView.cacheAd();
		waitForEvent("adViewDidCacheAd");
		return adView;
	}

	@Test
	public void adTagPlaysOnAppPlayerThenContent() throws Exception {
		VmaxAdView adView = cachedAdView();
		ShadowVideoView video = shadowOf(player);

		adView.showAd();
		assertEquals("http://media.example/ima.mp4", video.getVideoPath());
		adView.onPause();
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
		adView.onResume();
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// The impression URL from adnetwork_params must be requested while the ad plays, before
		// completion.
		waitFor(() -> !requests("t.example/imp").isEmpty());
		// Completion is fired by hand through the listener the player registered, passing null as
		// the MediaPlayer.
		video.getOnCompletionListener().onCompletion(null);
		assertEquals(Arrays.asList("adViewDidCacheAd", "willPresentAd", "adViewDidLoadAd", "onVideoView:true",
				"willDismissAd"), events);
		assertEquals("http://media.example/content.mp4", video.getVideoPath());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	@Test
	public void showAfterDestroyFailsAndPlaysContent() throws Exception {
		VmaxAdView adView = cachedAdView();
		// With the view destroyed, showAd reports the no-inventory failure and the player is
		// handed the content URL instead.
		adView.onDestroy();
		adView.showAd();
		waitForEvent("didFailedToCacheAd:No ad in inventory");
		assertEquals("http://media.example/content.mp4", shadowOf(player).getVideoPath());
	}
}
