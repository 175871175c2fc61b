/*
 * Drives a rewarded VAST video through VmaxAdView using the ServerTest helpers. rewardedView
 * serves the spot with reward headers, ties a wallet element and a reward video to the test's key,
 * and records each wallet and delegate callback as a string in events. play caches and shows the
 * ad and accepts the pre popup. It then builds the player activity from the intent the host tried
 * to start and hands it a prepared MediaPlayer, as a device would. Each test then checks events
 * and the message of the latest dialog.
 */
package com.dorvero.android.ads.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.VideoView;

import com.dorvero.android.ads.ServerTest;
import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.vast.VastBillBoardActivity;
import com.dorvero.android.ads.wallet.Wallet;
import com.dorvero.android.ads.wallet.WalletElement;
import com.dorvero.android.ads.wallet.WalletListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * A rewarded VAST video through VmaxAdView: its popups, the wallet award and the daily cap.
 */
public class RewardVideoTest extends ServerTest {

	/**
	 * A one-second InLine ad with a single mp4, which play serves next to the file "v.mp4".
	 */
	static final String VAST = "<VAST version=\"2.0\"><Ad id=\"1\"><InLine><AdSystem>s</AdSystem>"
			+ "<Impression>http://ads.example/imp</Impression><Creatives><Creative><Linear><Duration>00:00:01</Duration>"
			+ "<MediaFiles><MediaFile type=\"video/mp4\" bitrate=\"300\">http://ads.example/v.mp4</MediaFile>"
			+ "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";

	/**
	 * Kept so play can show the ad that rewardedView built and a test can load it again
	 * afterwards.
	 */
	private VmaxAdView ad;

	/**
	 * The prepared player that play hands to the VideoView; the tests pass the same instance to
	 * the completion listener.
	 */
	private MediaPlayer player;

	/** Keys differ per test: the collections are app-wide singletons. */
	private VmaxAdView rewardedView(String spot, String key, String body) throws Exception {
		// The reward header allows one view a day and pays 10 per completed video; the tests
		// expect exactly these numbers in "completed:10", "balance:10" and the exhausted-limit
		// error.
		spot(spot, body, "X-VSERV-MARKUP: vast", "X-VSERV-ZONE-TYPE: Billboard",
				"X-VSERV-REWARD: {\"video\":{\"daily-max-view\":\"1\",\"reward-amount\":\"10\"}}");
		WalletElement wallet = Wallet.getInstance(activity).addWalletElement(key);
		wallet.setWalletListener(new WalletListener() {
			public void onUpdateVirtualCurrency(long point) { events.add("balance:" + point); }
			public void onUpdateFailedVirtualCurrency(String msg) { events.add("walletFailed:" + msg); }
		});
		RewardVideo video = RewardVideoCollection.getInstance(activity).addRewardVideoElement(key, wallet);
		video.setDelegate(new RewardVideoDelegate(activity) {
			public void onRewardVideoCompleted(long amount) { events.add("completed:" + amount); }
			public void onRewardVideoInterrupted(String message) { events.add("interrupted"); }
			public void onRewardVideoPlaybackError(String error) { events.add("playbackError"); }
			public boolean handleImpressionCapPopup() { return true; }
		});
		ad = new VmaxAdView(activity, spot, VmaxAdView.UX_INTERSTITIAL);
		ad.setAdListener(listener);
		ad.initRewardedVideo(video);
		return ad;
	}

	/** Caches and shows the rewarded video, accepts the pre popup and starts playing it as the host would. */
	private VastBillBoardActivity play(String spot, String key) throws Exception {
		file("v.mp4", "video");
		rewardedView(spot, key, VAST).cacheAd();
		waitForEvent("adViewDidCacheAd");
		ad.showAd();
		// The pre popup text is built from the reward amount and the key, so for key "coins" it
		// reads "Watch the video and earn 10 coins"; the positive button accepts it.
		dialog("Watch the video and earn 10 " + key).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted, which includes starting the player activity, so
		// getNextStartedActivity below has an intent to return.
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric records started activities but does not launch them, so the player is built
		// here from the recorded intent.
		VastBillBoardActivity activity = Robolectric.buildActivity(VastBillBoardActivity.class,
				shadowOf(this.activity).getNextStartedActivity()).setup().get();
		// Registers a 1000 ms clip for data source "v" so the shadow player can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("v"), new ShadowMediaPlayer.MediaInfo(1000, 0));
		player = new MediaPlayer();
		player.setDataSource("v");
		player.prepare();
		// Calls the VideoView's prepared listener by hand, because nothing in the test environment
		// plays the file.
		video(activity).getOnPreparedListener().onPrepared(player);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static org.robolectric.shadows.ShadowVideoView video(Activity activity) {
		return shadowOf((VideoView) activity.findViewById(id(activity, "vv_vast_video")));
	}

	private static int id(Activity activity, String name) {
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	private AlertDialog dialog(String message) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	@Test
	public void completedVideoAwardsTheWalletOnceADay() throws Exception {
		VastBillBoardActivity activity = play("rv1", "coins");
		// Completion comes before the close click; this is the order in which a full view earns
		// the reward.
		video(activity).getOnCompletionListener().onCompletion(player);
		activity.findViewById(id(activity, "iv_close_button")).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(events.toString(), events.contains("completed:10") && events.contains("balance:10"));
		dialog("You've earned 10 coins");

		// The same spot is loaded again in the same test, and with daily-max-view 1 the single
		// allowed view is already used, so the load fails with code 3005.
		ad.loadAd();
		assertTrue(events.contains("didFailedToLoadAd:Error Code : 3005 Error Message : You've exhausted your daily limit of rewarded video"));
		dialog("You've exhausted your daily limit of rewarded video");
	}

	@Test
	public void skippedVideoEarnsNothing() throws Exception {
		VastBillBoardActivity activity = play("rv2", "stars");
		activity.findViewById(id(activity, "iv_close_button")).performClick();
		// The interruption is reported on the close click, before the skip dialog is answered.
		assertTrue(events.contains("interrupted"));
		// The negative button confirms the skip, and the test expects willDismissAd with neither
		// the completion nor the award.
		dialog("You might lose your reward? Are you sure you want to skip").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(events.contains("willDismissAd"));
		assertFalse(events.toString(), events.contains("completed:10") || events.contains("balance:10"));
	}

	@Test
	public void noFillShowsItsPopup() throws Exception {
		// A VAST without an Ad is a no fill: the load fails with "No ad in inventory" and the
		// reward's own no-video popup is shown.
		rewardedView("rv3", "gems", "<VAST version=\"2.0\"></VAST>").loadAd();
		waitForEvent("didFailedToLoadAd:No ad in inventory");
		dialog("No Video available at the moment!");
	}
}
