/*
 * Public-field holder with no logic; every field, creatives included, stays null until code
 * assigns it, so readers must check.
 */
package com.dorvero.android.ads.common.model;

import java.util.List;

/**
 * A VAST Wrapper ad. url is its VASTAdTagURI; impressionUrl and errorUrl hold its Impression and
 * Error URLs, as in MediaInfo.
 */
public final class Creative {

    public List<VastCreative> creatives;

    public String url;

    public String impressionUrl;

    public String errorUrl;
}
