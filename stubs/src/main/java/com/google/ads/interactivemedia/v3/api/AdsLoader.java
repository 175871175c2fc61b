// Stand-in for Google IMA v3's AdsLoader (the API VMAXVideoPlayerController calls): requestAds posts, on the main looper,
// an AdsManagerLoadedEvent for the request's ad tag, or an AdErrorEvent when the ad tag URL is empty.
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class AdsLoader {
	private final Handler handler;
	private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<AdErrorEvent.AdErrorListener>();
	private final List<AdsLoadedListener> loadedListeners = new ArrayList<AdsLoadedListener>();

	AdsLoader(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) { errorListeners.add(listener); }
	public void addAdsLoadedListener(AdsLoadedListener listener) { loadedListeners.add(listener); }

	/**
	 * Fetches and parses nothing: any non-empty ad tag URL yields an AdsManager, whereas IMA
	 * requests the tag and reports an error for a bad VAST response.
	 */
	public void requestAds(final AdsRequest request) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (request.adTagUrl == null || request.adTagUrl.isEmpty()) {
					AdErrorEvent event = new AdError("empty ad tag URL").toEvent();
					for (AdErrorEvent.AdErrorListener l : errorListeners)
						l.onAdError(event);
					return;
				}
				AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(new AdsManager(request));
				for (AdsLoadedListener l : loadedListeners)
					l.onAdsManagerLoaded(event);
			}
		});
	}

	/** The content has ended; this stand-in serves no post-roll, so nothing follows. */
	public void contentComplete() {
	}

	public interface AdsLoadedListener {
		void onAdsManagerLoaded(AdsManagerLoadedEvent event);
	}
}
