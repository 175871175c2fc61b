/*
 * Sends ad requests for a VmaxAdView and reports their outcome. requestAd stores the view and spot
 * id and starts a fresh EventTracker. Its success goes to a ResponseHandler and its errors to
 * createErrorCallback. requestRecommendedAd and cancel reuse that same tracker, so they only act
 * after requestAd. The static helpers check markup headers, test whether an installed activity can
 * handle dial, SMS, browser or URL intents, and build a URL-encoded query string.
 */
package com.dorvero.android.ads.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.request.EventTracker;
import com.dorvero.android.ads.request.HttpUtils;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * Ad-request to fetch ad-contents for respective AdContent
 * implementations (HTML, MRAID, Native, VAST etc)
 * 
 */
public class AdLoader {

	/**
	 * ad request reference
	 */
	private EventTracker adRequest;

	/**
	 * ad-content in-request for the respective response
	 */
	public AdContent adContent;

	/**
	 * These fields are filled in by ResponseHandler and RecommendHandler once a response arrives.
	 */
	public boolean nativeAd;
	
	/**
	 * Read by AdRequestListener to choose the mediation path for native ads.
	 */
	public boolean mediated;
	
	/**
	 * Overwritten by each requestAd call.
	 */
	public String adSpotId;

	public String markup = null;

	public AdContent.ObjectCallback callback = null;

	public Map<String, String> headers = null;

	/**
	 * Set by requestAd and read by the error callback when it fires, so it must be set before any
	 * error can arrive.
	 */
	VmaxAdView adView;

	/**
	 * Requests an ad for the given adspot.
	 * 
	 * @param adSpotId
	 *            adspot to request an ad for
	 * @param context
	 *            context of app
	 * @param timeout
	 *            request timeout
	 * @param adView
	 *            view the ad is requested for
	 * @param user
	 *            contains user information
	 * @param objectCallback
	 *            callback receiving the response content
	 * @param customKeyValuePairs
	 *            custom key value pairs sent with the request
	 * @param agencyCode
	 *            agency code sent with the request
	 * 
	 */
	public final void requestAd(String adSpotId, Context context,
			int timeout, final VmaxAdView adView, String advertisingId, User user,
			Map<String, String> params, int requestedOrientation, boolean test,
			String loginId, String iap, String incent, String section,
			String language, AdContent.ObjectCallback objectCallback, int orientation,
			String universal, Map<String, String> customKeyValuePairs,
			String agencyCode) {

		// Each call creates a new EventTracker, so cancel and requestRecommendedAd reach only the
		// latest one.
		this.adView = adView;
		adRequest = new EventTracker();
		this.adSpotId = adSpotId;
		// adView must be non-null here; it is also used later by the error callback.
		adRequest.setFrameAd(this.adView.isFrameAd());
		// Agency code and custom pairs go on the new tracker before it sends, so they apply to
		// this request.
		adRequest.setAgencyCode(agencyCode);
		adRequest.setCustomKeyValuePairs(customKeyValuePairs);
		// All request values pass through unchanged. The loader itself goes to ResponseHandler
		// along with the view and the caller's callback.
		adRequest.requestAd(context, timeout, new ResponseHandler(this, adView,
				objectCallback), createErrorCallback(), adSpotId, advertisingId, user,
				params, requestedOrientation, test, loginId, iap, incent, section,
				language, orientation, universal);
	}

	/**
	 * Requests a recommended native ad.
	 * 
	 * @param urlPath
	 *            - url of the recommended ad
	 * @param callback
	 *            - response callback which will contain results
	 */
	public final void requestRecommendedAd(String urlPath,
			AdContent.ObjectCallback callback, VmaxAdView adView) {
		// Does nothing until requestAd has created adRequest, because recommended requests reuse
		// that tracker.
		if (adRequest != null)
			adRequest.requestRecommendedAd(urlPath,
					new RecommendHandler(this, callback, adView),
					createErrorCallback());

	}

	/**
	 * stops all request at this particular AdLoader
	 */
	public final void cancel() {
		// Exceptions from the tracker are ignored, and with no tracker yet nothing happens.
		try {
			if (adRequest != null) {
				adRequest.cancel();
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Every path reports didFailedToLoadAd with the result text. When that text is empty or the
	 * status is 0 (no response: offline) and offline display is on, showViewMandatory runs first.
	 */
	private HttpUtils.CompletionListener createErrorCallback() {
		// Each call returns a new listener, but it reads the adView field when it fires. A later
		// requestAd therefore redirects errors to the newer view.
		return new HttpUtils.CompletionListener() {

			@Override
			public void onFinished(Object result) {
				if (result != null) {
					Log.d("vmax", "HTTP onErrorResponse = " + result);
				}
				// result.equals(0) compares with a boxed Integer, so only an Integer 0 matches,
				// not a Long or the text "0". For example, "" with offline display on runs
				// showViewMandatory and then didFailedToLoadAd(""). 0 with it off reports "0"
				// once.
				if (TextUtils.isEmpty(result.toString()) || result.equals(0)) {
					if (!adView.getDisplayOffline()) {
						adView.didFailedToLoadAd(result.toString());
						return;
					}
					// No return follows, so didFailedToLoadAd below still runs after the mandatory
					// view.
					adView.showViewMandatory();
				}
				adView.didFailedToLoadAd(result.toString());

			}
		};
	}

	/**
	 * Accepts "html" or "xhtml" with exact case. A missing or empty header gives false.
	 */
	public static boolean isHtmlMarkup(Map<String, String> headers) {
		boolean flag = false;
		// headers must be non-null. For example, "xhtml" gives true, while "HTML" or " html" give
		// false.
		if (headers.containsKey("X-VSERV-MARKUP")
				&& !TextUtils.isEmpty(headers.get("X-VSERV-MARKUP"))) {
			if (headers.get("X-VSERV-MARKUP").equals("html")
					|| headers.get("X-VSERV-MARKUP").equals("xhtml")) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Accepts only "vast" with exact case. A missing or empty header gives false.
	 */
	public static boolean isVastMarkup(Map<String, String> headers) {
		boolean flag = false;
		// headers must be non-null. An html value gives false here, so a header matches at most
		// one of the two markup checks.
		if (headers.containsKey("X-VSERV-MARKUP")
				&& !TextUtils.isEmpty(headers.get("X-VSERV-MARKUP"))) {
			if (headers.get("X-VSERV-MARKUP").equals("vast")) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * Checks whether a given intent/action can/cannot be performed
	 * 
	 * @param context
	 *            - application context
	 * @param intent
	 *            - intent to be verified
	 * @return true/false - if intent can/cannot be performed by target
	 *         application(s)
	 */
	public static boolean canHandleIntent(Context context, Intent intent) {
		// Any exception from the package manager is treated as "cannot handle".
		try {
			PackageManager pm = context.getPackageManager();
			// Flags 0 means no filtering of the matching activities.
			List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
			Log.i("vmax",
					"Supported Activities available : " + list.isEmpty());
			// True as soon as any activity resolves. Which one would be chosen is not checked.
			if (!list.isEmpty()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			Log.i("vmax", "No Application can handle this intent");
		}

		return false;
	}

	/**
	 * checks if intent for dialing a number is valid
	 * 
	 * @param context
	 *            - application context
	 * @return true/false - if intent is can/cannot be performed by target
	 *         application(s)
	 */
	public static boolean canDial(Context context) {
		Intent intent = new Intent(Intent.ACTION_DIAL);
		// A bare scheme is enough to resolve a dialer; no number is dialed.
		intent.setData(Uri.parse("tel:"));
		return canHandleIntent(context, intent);
	}

	/**
	 * checks if intent to send SMS is valid
	 * 
	 * @param context
	 *            - application context
	 * @return true/false - if intent is can/cannot be performed by target
	 *         application(s)
	 */
	public static boolean canSendSms(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A bare sms scheme, like the tel one in canDial, needs no recipient.
		intent.setData(Uri.parse("sms:"));
		return canHandleIntent(context, intent);
	}

	/**
	 * checks if intent to open browser is valid
	 * 
	 * @param context
	 *            - application context
	 * @return true/false - if intent is can/cannot be performed by target
	 *         application(s)
	 */
	public static boolean canOpenBrowser(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Checks for any activity that can view an http URL.
		intent.setData(Uri.parse("http://google.com"));
		return canHandleIntent(context, intent);
	}

	/**
	 * checks if intent to handle given url is valid
	 * 
	 * @param context
	 *            - application context
	 * @param urlPath
	 *            url to be handled
	 * @return true/false - if url can/cannot be handled by target application(s)
	 */
	public static boolean canOpenUrl(Context context, String urlPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Uri.parse does no validation, so the answer rests only on whether some activity accepts
		// the parsed data.
		intent.setData(Uri.parse(urlPath));
		return canHandleIntent(context, intent);
	}

	/**
	 * Url-encodes the non-empty params as key=value pairs joined by '&'
	 * 
	 * @param params
	 * @param encoding
	 */
	public static String encodeParams(Map<String, String> params,
			String encoding) {

		// Entries with empty values are skipped. For example, {a=1, b="", c="x y"} gives
		// "a=1&c=x+y", in the map's iteration order.
		StringBuilder buffer = new StringBuilder();
		try {
			// A null map throws here and is caught below, giving the same message as a bad
			// encoding.
			for (Map.Entry<String, String> entry : params.entrySet()) {

				if (!TextUtils.isEmpty(entry.getValue())) {
					// Keys and values are both encoded, so spaces become '+' and any '&' or '='
					// inside them is escaped.
					buffer.append(URLEncoder.encode(entry.getKey(), encoding));
					buffer.append('=');
					buffer.append(URLEncoder.encode(entry.getValue(), encoding));
					buffer.append('&');
				}
			}

			// Drops the trailing '&'. An empty map or all-empty values give "".
			if (buffer.length() > 0) {
				buffer.deleteCharAt(buffer.length() - 1);
			}

		} catch (Exception e) {
			// Any exception, such as an unknown encoding name, returns this message instead of
			// parameters.
			return "Encoding not supported.";
		}

		return buffer.toString();
	}

}
