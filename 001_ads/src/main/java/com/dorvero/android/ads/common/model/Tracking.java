/*
 * Public-field holder; events stays null, not empty, until a list is assigned.
 */
package com.dorvero.android.ads.common.model;

import java.util.List;

/**
 * VAST VideoClicks: the ClickTracking URLs (events) and the ClickThrough URL (clickThroughUrl).
 */
public final class Tracking {

    public List<TrackingEvent> events;

    public String clickThroughUrl;
}
