/*
 * Public strings only; bitrate is kept as the attribute's text and is not parsed into a number.
 */
package com.dorvero.android.ads.common.model;

/**
 * One VAST MediaFile: its URL, type attribute and bitrate attribute.
 */
public final class VastMediaFile {

    public String url;

    public String mimeType;

    public String bitrate;
}
