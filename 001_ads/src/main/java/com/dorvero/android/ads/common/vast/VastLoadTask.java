/*
 * Parses the first VAST XML string given to the task with VastParser and hands the resulting
 * AdResponse, or null when parsing fails, to the listener together with the headers supplied at
 * construction.
 */
package com.dorvero.android.ads.common.vast;

import com.dorvero.android.ads.common.AdContent.ResponseListener;
import com.dorvero.android.ads.common.model.AdResponse;
import com.dorvero.android.ads.util.BackgroundTask;

import java.util.Map;

/**
 * Parses VAST XML in the background and passes the result and headers to the listener.
 * @hide
 */
public final class VastLoadTask extends BackgroundTask {

    private ResponseListener listener;
    private Map<String, String> headers;

    public VastLoadTask(ResponseListener listener, Map<String, String> headers) {
        this.listener = listener;
        this.headers = headers;
    }

    @Override
    protected final Object doInBackground(Object... xmls) {
        // The argument array must really be a String[] for this cast to succeed. Only its first
        // element is parsed, after surrounding whitespace is trimmed.
        String[] vastXmls = (String[]) xmls;
        return parseVast(vastXmls[0].trim());
    }

    @Override
    protected final void onPostExecute(final Object result) {
        AdResponse document = (AdResponse) result;
        listener.onResponse(document, headers);
    }

    /**
     * VastParser.parse already returns null on failure. The catch here also turns any exception
     * thrown by parse itself into a null response, so the listener never sees an exception.
     */
    private static AdResponse parseVast(String vast) {
        VastParser parser = new VastParser();
        AdResponse response = null;
        try {
            response = parser.parse(vast);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return response;
    }
}
