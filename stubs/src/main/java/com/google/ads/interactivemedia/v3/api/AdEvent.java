// Stand-in for Google IMA v3's AdEvent (the API VMAXVideoPlayerController calls): one event of an ad's life.
package com.google.ads.interactivemedia.v3.api;

public class AdEvent {
	private final AdEventType type;

	AdEvent(AdEventType type) {
		this.type = type;
	}

	public AdEventType getType() { return type; }

	public enum AdEventType {
		/**
		 * Only a subset of IMA's event types.
		 */
		LOADED, CONTENT_PAUSE_REQUESTED, STARTED, CLICKED, SKIPPED, COMPLETED, CONTENT_RESUME_REQUESTED, ALL_ADS_COMPLETED
	}

	public interface AdEventListener {
		void onAdEvent(AdEvent event);
	}
}
