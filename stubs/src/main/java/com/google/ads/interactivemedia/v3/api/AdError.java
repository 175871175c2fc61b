// Stand-in for Google IMA v3's AdError (the API VMAXVideoPlayerController calls): the message of a failed load or play.
package com.google.ads.interactivemedia.v3.api;

public class AdError extends Exception {
	/**
	 * Holds a message only, unlike IMA's AdError, which adds a type and a code.
	 */
	public AdError(String message) {
		super(message);
	}

	AdErrorEvent toEvent() {
		return new AdErrorEvent() {
			@Override
			public AdError getError() { return AdError.this; }

			@Override
			public Object getUserRequestContext() { return null; }
		};
	}
}
