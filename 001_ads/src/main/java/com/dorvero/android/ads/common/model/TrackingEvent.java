/*
 * Holds one URL, set through the constructor and still writable as a public field.
 */
package com.dorvero.android.ads.common.model;

/**
 * One VAST ClickTracking URL.
 */
public final class TrackingEvent {

    public String url;

    public TrackingEvent(String url) {
        this.url = url;
    }
}
