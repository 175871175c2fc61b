/*
 * Holds the two callback interfaces that loadImage's caller implements: one receives the answer
 * with its headers, the other the exception.
 */
package com.dorvero.android.ads.request;

import java.util.Map;

/**
 * Listeners of EventTracker.loadImage: the decoded answer, or the failure.
 */
public final class Response {

	public interface ResponseListener {
		public void onResponse(Object response, Map<String, String> headers);
	}

	public interface ErrorListener {
		public void onErrorResponse(Exception error);
	}
}
