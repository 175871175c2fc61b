/*
 * Public-field holder with no logic; both strings stay null until set.
 */
package com.dorvero.android.ads.common.model;

/**
 * One VAST Tracking element: its event attribute and URL.
 */
public final class AdParam {

    public String event;

    public String url;
}
