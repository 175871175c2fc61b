package com.dorvero.android.ads.common.model;

import java.util.List;

/**
 * A VAST Linear: media files, TrackingEvents (adParams) and VideoClicks (tracking).
 */
public final class VastLinear {

    public List<VastMediaFile> mediaFiles;

    public List<AdParam> adParams;

    public Tracking tracking;
}
