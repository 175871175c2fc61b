/*
 * Stateless static helpers used across the code; each reads the platform at call time and keeps
 * nothing between calls. The network helpers share activeNetwork, so all of them report offline in
 * the same way when no active network exists.
 */
package com.dorvero.android.ads.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.CalendarContract;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dorvero.android.ads.request.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers: screen units and size, platform versions, network state, resources beside a
 * class, JSON to map, the calendar intent.
 */
public final class Utility {

	public static int convertDpToPixel(int dp) {
		// Uses the system density, not the given context's; for example, 10 dp at density 2.625 is
		// 26.25, rounded to 26.
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	public static int convertPixelsToDp(int px) {
		// For example, 100 px at density 3 is 33.33, rounded to 33.
		return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
	}

	/**
	 * 75000 ms gives "01:15", 3725000 ms gives "1:02:05".
	 */
	public static String stringForTime(int timeMs, StringBuilder builder, Formatter formatter) {
		// Fractions of a second are dropped, so 75999 ms still reads 01:15; 3725000 ms splits into
		// 3725 s, 5 seconds, 62 % 60 = 2 minutes and 1 hour.
		int totalSeconds = timeMs / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		// The formatter is expected to write into builder; clearing builder first keeps the
		// previous result out of the returned text.
		builder.setLength(0);
		if (hours > 0)
			return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
		return formatter.format("%02d:%02d", minutes, seconds).toString();
	}

	/**
	 * The app's R.styleable array of that name, null when the app has none.
	 */
	public static int[] getStyleableArray(String name, Context context) {
		try {
			// Looks up the R class under the package name, so an app whose R class lives in
			// another package gets null.
			return (int[]) Class.forName(context.getPackageName() + ".R$styleable").getField(name).get(null);
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isInternetOn(Context context) {
		NetworkInfo info = activeNetwork(context);
		// Connected, not merely connecting.
		return info != null && info.isConnected();
	}

	public static boolean isICSandAbove() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static boolean isKitkatandAbove() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static boolean isMarshmallowandAbove() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	/**
	 * "wifi" on Wi-Fi; on mobile the class of the subtype: "1" 2G, "2" 3G, "3" 4G and faster; "0"
	 * unknown or offline.
	 */
	public static String getNetworkClass(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null || !info.isConnected())
			return "0";
		if (info.getType() == ConnectivityManager.TYPE_WIFI)
			return "wifi";
		// Subtypes not listed, and non-mobile types such as Ethernet whose subtype is unknown,
		// fall to "0" even though connected.
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		case TelephonyManager.NETWORK_TYPE_GSM:
			return "1";
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
			return "2";
		case TelephonyManager.NETWORK_TYPE_LTE:
		case TelephonyManager.NETWORK_TYPE_IWLAN:
		case TelephonyManager.NETWORK_TYPE_NR:
			return "3";
		default:
			return "0";
		}
	}

	/**
	 * "1" on Wi-Fi, "2" on any other connected network, "0" offline.
	 */
	public static String getNetworkState(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null || !info.isConnected())
			return "0";
		// Every connected type other than Wi-Fi, Ethernet included, counts as "2".
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "1" : "2";
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when there is no active network; the callers above treat that as offline.
		return cm.getActiveNetworkInfo();
	}

	public static int getWidth(Context context) {
		// Pixels in the current orientation, so width and height swap when the screen rotates.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Logs text in pieces, as logcat cuts long lines.
	 */
	public static void longInfo(String text) {
		// A 9000-character text logs as pieces of 4000, 4000 and 1000 characters; empty text logs
		// nothing.
		for (int i = 0; i < text.length(); i += 4000)
			Log.i("vmax", text.substring(i, Math.min(text.length(), i + 4000)));
	}

	/**
	 * Text of the resource fileName beside owner's class file; "" when missing.
	 */
	public static String loadJavaScriptFiles(Context context, String fileName, Class<?> owner) {
		try {
			// Resolved relative to owner's package unless fileName starts with "/". A missing
			// resource yields null, and the failure that follows is caught below.
			InputStream stream = owner.getResourceAsStream(fileName);
			try {
				return new String(HttpUtils.readStream(stream), "UTF-8");
			} finally {
				stream.close();
			}
		} catch (Exception e) {
			Log.e("vmax", "Cannot load " + fileName + ": " + e);
			return "";
		}
	}

	/**
	 * Nested objects become HashMaps; other values are kept as they are.
	 */
	public static Map<String, Object> toMap(JSONObject json) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = json.get(key);
			// JSONArray values stay JSONArray, so objects inside arrays are not converted;
			// JSONObject.NULL is kept as it is.
			map.put(key, value instanceof JSONObject ? toMap((JSONObject) value) : value);
		}
		return map;
	}

	/**
	 * Start and end are epoch milliseconds or ISO 8601 times such as "2012-12-21T10:30:15-0500".
	 */
	public static Intent getCallenderEvent(String start, String end, String location, String summary, String description) {
		// ACTION_INSERT on Events.CONTENT_URI opens the calendar app's new-event screen, filled in
		// from the extras.
		Intent intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI);
		intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, toMillis(start));
		intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, toMillis(end));
		intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
		intent.putExtra(CalendarContract.Events.TITLE, summary);
		intent.putExtra(CalendarContract.Events.DESCRIPTION, description);
		return intent;
	}

	private static long toMillis(String time) {
		try {
			// A plain number is tried first as epoch milliseconds; for example, "1000" returns
			// 1000 directly.
			return Long.parseLong(time);
		} catch (NumberFormatException e) {
			try {
				return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(time).getTime();
			} catch (ParseException ex) {
				// Text matching neither form falls back to the current time, so the event starts
				// now.
				return System.currentTimeMillis();
			}
		}
	}
}
