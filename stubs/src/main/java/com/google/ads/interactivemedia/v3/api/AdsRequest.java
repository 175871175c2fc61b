// Stand-in for Google IMA v3's AdsRequest (the API VMAXVideoPlayerController calls): the ad tag URL, where to play it and
// the content's progress.
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;

public class AdsRequest {
	String adTagUrl;
	AdDisplayContainer adDisplayContainer;
	ContentProgressProvider contentProgressProvider;

	public void setAdTagUrl(String adTagUrl) { this.adTagUrl = adTagUrl; }
	public void setAdDisplayContainer(AdDisplayContainer container) { adDisplayContainer = container; }
	public void setContentProgressProvider(ContentProgressProvider provider) { contentProgressProvider = provider; }
}
