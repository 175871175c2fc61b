// Stand-in for Google IMA v3's VideoAdPlayer (what VMAXVideoPlayerWithAdPlayback implements): the player IMA plays ads on;
// it reports the ad's end or failure to the callbacks added.
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {
	void loadAd(String url);

	void playAd();

	void pauseAd();

	void resumeAd();

	void stopAd();

	void addCallback(VideoAdPlayerCallback callback);

	void removeCallback(VideoAdPlayerCallback callback);

	/**
	 * Has only onEnded and onError; IMA's callback has more, such as onPlay and onPause.
	 */
	interface VideoAdPlayerCallback {
		void onEnded();

		void onError();
	}
}
