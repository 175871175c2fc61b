/*
 * Holds one loaded ad's content object and its response headers, wrapped as ResponseHeaders, and
 * declares the callback interfaces that ad classes use to report results. The content is stored
 * and returned as given. clearResponse drops the headers, so getResponse returns null until
 * setHeaders is called again.
 */
package com.dorvero.android.ads.common;

import com.dorvero.android.ads.common.model.AdResponse;
import com.dorvero.android.ads.request.EventTracker;
import com.dorvero.android.ads.request.response.ResponseHeaders;

import java.util.Map;

/**
 * Base for loaded ad content. It holds the raw content and the parsed response headers; subclasses
 * set callback and eventTracker themselves.
 */
public abstract class AdContent {

    public interface BooleanCallback {
        public void accept(boolean flag);
    }

    public interface ObjectCallback {
        public void accept(Object response);
    }

    public interface ResponseListener {
        public void onResponse(AdResponse response, Map<String, String> headers);
    }

    public interface WebViewLoadListener{
        public void onWVLoaded();
    }

    private Object content;

    private ResponseHeaders response;

    protected ObjectCallback callback;

    protected EventTracker eventTracker;


    /**
     * Each call builds a new ResponseHeaders wrapper, replacing any earlier one.
     */
    public final void setHeaders(Map<String, String> headers) {
        this.response = new ResponseHeaders(headers);
    }

    public final ResponseHeaders getResponse() {
        return response;
    }

    public final Object getContent() {
        return content;
    }

    public final void setContent(Object object) {
        content = object;
    }

    public final void clearResponse() {
        response = null;
    }

}
