// Stand-in for Google IMA v3's AdErrorEvent (the API VMAXVideoPlayerController calls and implements).
package com.google.ads.interactivemedia.v3.api;

public interface AdErrorEvent {
	AdError getError();

	Object getUserRequestContext();

	interface AdErrorListener {
		void onAdError(AdErrorEvent event);
	}
}
