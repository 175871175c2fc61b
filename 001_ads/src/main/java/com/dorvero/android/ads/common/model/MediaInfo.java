/*
 * Public-field holder with no behaviour; creatives and both URLs stay null until assigned.
 */
package com.dorvero.android.ads.common.model;

import java.util.List;

/**
 * A VAST InLine ad. impressionUrl holds its Impression URL (fired with "start"), errorUrl its
 * Error URL (fired on errors).
 */
public final class MediaInfo {

    public List<VastCreative> creatives;

    public String impressionUrl;

    public String errorUrl;
}
