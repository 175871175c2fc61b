// Stand-in for Google IMA v3's AdsManagerLoadedEvent (the API VMAXVideoPlayerController calls).
package com.google.ads.interactivemedia.v3.api;

public class AdsManagerLoadedEvent {
	private final AdsManager adsManager;

	AdsManagerLoadedEvent(AdsManager adsManager) {
		this.adsManager = adsManager;
	}

	public AdsManager getAdsManager() { return adsManager; }
}
