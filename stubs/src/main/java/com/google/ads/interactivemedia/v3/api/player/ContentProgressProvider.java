// Stand-in for Google IMA v3's ContentProgressProvider (what VMAXVideoPlayerWithAdPlayback implements).
package com.google.ads.interactivemedia.v3.api.player;

public interface ContentProgressProvider {
	VideoProgressUpdate getContentProgress();
}
