// Stand-in for Google IMA v3's AdsManager (the API VMAXVideoPlayerController calls): plays the ad tag URL as the ad's media
// on the display container's VideoAdPlayer. init fires LOADED; start fires CONTENT_PAUSE_REQUESTED, loads and plays the
// ad and fires STARTED; the player's onEnded fires COMPLETED, CONTENT_RESUME_REQUESTED and ALL_ADS_COMPLETED, its
// onError an AdErrorEvent.
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.List;

public class AdsManager implements VideoAdPlayer.VideoAdPlayerCallback {
	private final String adTagUrl;
	private final VideoAdPlayer player;
	private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<AdErrorEvent.AdErrorListener>();
	private final List<AdEvent.AdEventListener> eventListeners = new ArrayList<AdEvent.AdEventListener>();
	private boolean playing;

	AdsManager(AdsRequest request) {
		adTagUrl = request.adTagUrl;
		player = request.adDisplayContainer.player;
	}

	public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) { errorListeners.add(listener); }
	public void addAdEventListener(AdEvent.AdEventListener listener) { eventListeners.add(listener); }

	public void init() {
		fire(AdEvent.AdEventType.LOADED);
	}

	public void start() {
		fire(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED);
		player.addCallback(this);
		// The ad tag URL itself is loaded as the media, whereas IMA loads a media file chosen from
		// the VAST response.
		player.loadAd(adTagUrl);
		playing = true;
		player.playAd();
		fire(AdEvent.AdEventType.STARTED);
	}

	public void pause() {
		if (playing)
			player.pauseAd();
	}

	public void resume() {
		if (playing)
			player.resumeAd();
	}

	public void destroy() {
		player.removeCallback(this);
		if (playing)
			player.stopAd();
		playing = false;
	}

	@Override
	public void onEnded() {
		player.removeCallback(this);
		playing = false;
		fire(AdEvent.AdEventType.COMPLETED);
		fire(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
		fire(AdEvent.AdEventType.ALL_ADS_COMPLETED);
	}

	@Override
	public void onError() {
		player.removeCallback(this);
		playing = false;
		AdErrorEvent event = new AdError("ad playback failed").toEvent();
		for (AdErrorEvent.AdErrorListener l : new ArrayList<AdErrorEvent.AdErrorListener>(errorListeners))
			l.onAdError(event);
	}

	private void fire(AdEvent.AdEventType type) {
		AdEvent event = new AdEvent(type);
		for (AdEvent.AdEventListener l : new ArrayList<AdEvent.AdEventListener>(eventListeners))
			l.onAdEvent(event);
	}
}
