/*
 * Element and attribute names for reading VAST ad XML: the root tag and its version attribute,
 * error, ad, inline, wrapper with its ad tag URI, impression and creatives.
 */
package com.dorvero.android.ads.util;

public final class VastConstants {
    public static String vastTag = "VAST";
    public static String versionAttr = "version";
    public static String errorTag = "Error";
    public static String adTag = "Ad";
    public static String inlineTag = "inline";
    public static String wrapperTag = "Wrapper";
    public static String adTagUriTag = "VASTAdTagURI";
    public static String impressionTag = "Impression";
    public static String creativesTag = "Creatives";
    public static String creativeTag = "Creative";
}
