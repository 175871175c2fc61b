/*
 * Public-field holder with no logic; each list and videoClicks stays null, not empty, until
 * assigned.
 */
package com.dorvero.android.ads.common.model;

import java.util.List;

/**
 * A VAST Linear: media files, TrackingEvents (trackingEvents) and VideoClicks (videoClicks).
 */
public final class VastLinear {

    public List<VastMediaFile> mediaFiles;

    public List<AdParam> trackingEvents;

    public Tracking videoClicks;
}
