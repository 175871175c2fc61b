/*
 * Supplies HTTP headers that carry the device's WebView user-agent string, which getUserAgent
 * reads once by creating a WebView and then keeps in a static field for every later call.
 */
package com.dorvero.android.ads.util;

import android.content.Context;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

public class UserAgent {
    private static final String TAG = UserAgent.class.getSimpleName();
    private static String cachedUserAgent = null;

    public static String getUserAgent(Context context) {
        if (cachedUserAgent == null) {
            cachedUserAgent = new WebView(context).getSettings().getUserAgentString();
        }

        return cachedUserAgent;
    }

    public static Map<String, String> buildHeaders(Context context) {
        Map<String, String> headers = new HashMap<String, String>();
        try {
            if (context != null) {
                String userAgent = getUserAgent(context);
                headers.put("User-Agent", userAgent);
            }
        } catch (Exception e) {
        }
        // A null context or an exception while creating the WebView leaves the map empty rather
        // than failing the caller.
        return headers;
    }
}
