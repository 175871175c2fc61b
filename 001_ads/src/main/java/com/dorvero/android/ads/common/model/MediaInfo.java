package com.dorvero.android.ads.common.model;

import java.util.List;

/**
 * A VAST InLine ad. clickUrl holds its Impression URL (fired with "start"), impressionUrl its
 * Error URL (fired on errors).
 */
public final class MediaInfo {

    public List<VastCreative> creatives;

    public String clickUrl;

    public String impressionUrl;
}
