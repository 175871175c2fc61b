// Stand-in for Google IMA v3's AdDisplayContainer (the API VMAXVideoPlayerController calls): the player the ad plays on
// and the view group for its UI.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public class AdDisplayContainer {
	VideoAdPlayer player;
	ViewGroup adContainer;

	public void setPlayer(VideoAdPlayer player) { this.player = player; }
	/**
	 * Only stored here, while IMA draws its ad UI into it.
	 */
	public void setAdContainer(ViewGroup adContainer) { this.adContainer = adContainer; }
}
