/*
 * Builds the ad request URL from the view's settings and runs it as an HttpUtils.RequestTask;
 * tracking URLs are fired the same way, with no listeners. The headers built in requestAd are kept
 * and reused by requestUrl, so requestAd should run first, because before it requestUrl passes
 * null headers. Only the last requestAd or requestUrl task is kept, and that task is the only one
 * cancel can reach.
 */
package com.dorvero.android.ads.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dorvero.android.ads.common.AdLoader;
import com.dorvero.android.ads.common.User;
import com.dorvero.android.ads.request.response.ResponseHeaders;
import com.dorvero.android.ads.util.UserAgent;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The ad request (every value the view hands over goes to the ad server as a query parameter)
 * and the tracking calls (GET each URL, answer ignored; callable off the main thread).
 */
public class EventTracker {

	/**
	 * The ad server. Runs reach it through the JVM proxy setting.
	 */
	public static final String AD_SERVER_URL = "http://ads.example/adrequest";

	public static final String CLICK_EVENT_URL = "http://ads.example/click";

	/**
	 * Query parameter carrying the adspot id.
	 */
	public static final String ADSPOT_PARAM = "adspot";

	private boolean frameAd;

	private String agencyCode;

	/**
	 * Held by reference, so changes the caller makes later appear in the next request.
	 */
	private Map<String, String> customKeyValuePairs;

	/**
	 * Set only by requestAd; null until then.
	 */
	private Map<String, String> requestHeaders;

	/**
	 * Tasks started by fireUrls and loadImage are not stored, so cancel never stops them.
	 */
	private HttpUtils.RequestTask task;

	public void setFrameAd(boolean frameAd) {
		this.frameAd = frameAd;
	}

	/**
	 * AdLoader hands the view's keyword here.
	 */
	public void setAgencyCode(String agencyCode) {
		this.agencyCode = agencyCode;
	}

	/**
	 * The view's ad settings ("an", "rr" on a refresh, ...), sent as they are.
	 */
	public void setCustomKeyValuePairs(Map<String, String> customKeyValuePairs) {
		this.customKeyValuePairs = customKeyValuePairs;
	}

	/**
	 * Headers are the previous response's, sent back as parameters; the view's own values come
	 * after them and win. Empty values are left out.
	 */
	public void requestAd(Context context, int timeout, HttpUtils.ResponseListener listener,
			HttpUtils.CompletionListener errorListener, String adSpotId, String advertisingId, User user,
			Map<String, String> headers, int requestedOrientation, boolean test, String loginId,
			String iap, String incent, String section, String language, int orientation, String universal) {
		// A LinkedHashMap keeps the query in insertion order. A later put for an existing key
		// replaces the value but keeps the key's first position, so a header named adspot is
		// overwritten yet stays first.
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (headers != null)
			params.putAll(headers);
		if (customKeyValuePairs != null)
			params.putAll(customKeyValuePairs);
		params.put(ADSPOT_PARAM, adSpotId);
		params.put("advid", advertisingId);
		if (user != null) {
			params.put("gender", user.gender);
			params.put("age", user.age);
			params.put("city", user.city);
			params.put("email", user.email);
		}
		params.put("keyword", agencyCode);
		params.put("loginid", loginId);
		params.put("iap", iap);
		params.put("incent", incent);
		params.put("section", section);
		params.put("lang", language);
		params.put("orientation", String.valueOf(orientation));
		params.put("reqorientation", String.valueOf(requestedOrientation));
		// Booleans go as "1" or "0", ints as their decimal text.
		params.put("test", test ? "1" : "0");
		params.put("frame", frameAd ? "1" : "0");
		params.put("timeout", String.valueOf(timeout));
		params.put("universal", universal);
		// Null when the preference was never written.
		params.put("store", context.getSharedPreferences("vser_app_preference", Context.MODE_PRIVATE)
				.getString("X-VSERV-STORE", null));
		// Whatever ResponseHeaders.context holds at this moment is sent.
		params.put("context", ResponseHeaders.context);
		// Built fresh for every ad request and kept for requestUrl.
		requestHeaders = UserAgent.buildHeaders(context);
		task = new HttpUtils().new RequestTask(0, AD_SERVER_URL + "?" + AdLoader.encodeParams(params, "UTF-8"),
				listener, errorListener, requestHeaders, timeout);
		task.execute();
	}

	public void requestRecommendedAd(String url, HttpUtils.ResponseListener listener,
			HttpUtils.CompletionListener errorListener) {
		requestUrl(listener, errorListener, url);
	}

	public void requestUrl(HttpUtils.ResponseListener listener, HttpUtils.CompletionListener errorListener, String url) {
		// url must not be null, because it is trimmed; the timeout argument here is 0, not the ad
		// request's.
		task = new HttpUtils().new RequestTask(0, url.trim(), listener, errorListener, requestHeaders, 0);
		task.execute();
	}

	public void cancel() {
		// Before any request there is nothing to cancel.
		if (task != null)
			task.cancel(true);
	}

	/**
	 * The image as a Bitmap; a status other than 200 reaches the error listener.
	 */
	public void loadImage(final Response.ResponseListener listener, final Response.ErrorListener errorListener, String url) {
		new HttpUtils().new RequestTask(0, url, new HttpUtils.ResponseListener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap, Map<String, String> headers) {
				// The result is passed on untyped, as Object.
				listener.onResponse(bitmap, headers);
			}
		}, new HttpUtils.CompletionListener() {
			@Override
			public void onFinished(Object status) {
				errorListener.onErrorResponse(new IOException("Image request failed, status " + status));
			}
		}, true).execute();
	}

	/**
	 * Tells the ad server that the ad was clicked through to clickUrl.
	 */
	public void sendClickEvent(String advertisingId, String clickUrl) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("advid", advertisingId);
		params.put("url", clickUrl);
		// The click URL and the advertising id travel as query parameters of one fired URL,
		// handled fire-and-forget like any tracking call.
		fireUrls(Collections.singletonList(CLICK_EVENT_URL + "?" + AdLoader.encodeParams(params, "UTF-8")));
	}

	/**
	 * GETs each URL; answers are ignored.
	 */
	public void fireUrls(List<String> urls) {
		if (urls == null)
			return;
		for (String url : urls) {
			// Null or empty entries are skipped; each other URL is trimmed and gets its own task.
			if (!TextUtils.isEmpty(url))
				new HttpUtils().new RequestTask(0, url.trim(), null, null, null, 0).execute();
		}
	}

	/**
	 * Every method from here down only forwards to fireUrls, so all of them behave identically
	 * whatever their name.
	 */
	public void fireEventUrls(List<String> urls) { fireUrls(urls); }

	public void fireImpressionUrls(List<String> urls) { fireUrls(urls); }

	public void fireTrackingUrls(List<String> urls) { fireUrls(urls); }

	public void track(List<String> urls) { fireUrls(urls); }

	public void trackEvent(List<String> urls) { fireUrls(urls); }

	public void trackStart(List<String> urls) { fireUrls(urls); }

	public void trackClick(List<String> urls) { fireUrls(urls); }

	public void trackError(List<String> urls) { fireUrls(urls); }

	public void trackUrls(List<String> urls) { fireUrls(urls); }

	public void trackTouch(List<String> urls) { fireUrls(urls); }

	public void setContent(List<String> urls) { fireUrls(urls); }

	public void sendTrackingUrls(List<String> urls) { fireUrls(urls); }
}
