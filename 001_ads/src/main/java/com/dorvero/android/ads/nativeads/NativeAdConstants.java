/*
 * String keys naming the fields of a native ad: text assets, image assets, media and tracking
 * entries, AdChoices data, and per-image size and view entries. Every key is a plain public
 * constant with no behaviour, so a key's value, not its field name, is what any lookup matches on.
 */
package com.dorvero.android.ads.nativeads;

/**
 * The constants for the Native Keys
 */
public class NativeAdConstants {

    /**
     * Text and numeric asset keys; each value is the camel-case form of the asset, for example
     * "ctaText" or "salePrice".
     */
    public static final String NativeAd_TITLE = "title";
    public static final String NativeAd_OBJECTIVE = "objective";
    public static final String NativeAd_CTA_TEXT = "ctaText";
    public static final String NativeAd_LINK_URL = "linkUrl";
    public static final String NativeAd_LINK_FALLBACKURL = "linkFallback";
    public static final String NativeAd_DESC = "desc";
    public static final String NativeAd_RATING = "rating";
    public static final String NativeAd_DOWNLOADS = "downloads";
    public static final String NativeAd_PRICE = "price";

    /**
     * Base keys for the five image assets; the size and view keys further down are built from
     * these values.
     */
    public static final String NativeAd_IMAGE_ICON = "imageIcon";
    public static final String NativeAd_IMAGE_MAIN = "imageMain";
    public static final String NativeAd_IMAGE_MEDIUM = "imageMedium";
    public static final String NativeAd_IMAGE_BANNER = "imageBanner";
    public static final String NativeAd_IMAGE_TILE = "imageTile";

    public static final String NativeAd_VIDEO = "video";
    public static final String NativeAd_SPONSORED = "sponsored";
    public static final String NativeAd_DESC2 = "desc2";
    public static final String NativeAd_LIKES = "likes";
    public static final String NativeAd_SALE_PRICE = "salePrice";
    public static final String NativeAd_PHONE = "phone";
    public static final String NativeAd_ADDRESS = "address";
    public static final String NativeAd_DISPLAY_URL = "displayUrl";

    /**
     * Keys for the tracker lists and for the media and AdChoices views rather than for displayed
     * content.
     */
    public static final String NativeAd_IMPRESSION_TRACKERS = "impTrackers";
    public static final String NativeAd_CLICK_TRACKERS = "clickTrackers";
    public static final String NativeAd_MEDIA_VIEW = "mediaView";
    public static final String NativeAd_ADCHOICE_VIEW = "adChoiceView";

    /**
     * The AdChoices icon follows the same suffix scheme as the other images: "imageAdChoiceIcon"
     * plus "_width", "_height" or "_imageView".
     */
    public static final String NativeAd_TYPE = "type";
    public static final String NativeAd_IMAGE_ADCHOICEICON = "imageAdChoiceIcon";
    public static final String NativeAd_IMAGE_ADCHOICEICON_WIDTH = "imageAdChoiceIcon_width";
    public static final String NativeAd_IMAGE_ADCHOICEICON_HEIGHT = "imageAdChoiceIcon_height";
    public static final String NativeAd_IMAGE_ADCHOICEICON_IMAGEVIEW = "imageAdChoiceIcon_imageView";
    public static final String NativeAd_AD_CHOICCE_URL = "adChoiceUrl";


    /**
     * Each image has three derived keys made by appending "_width", "_height" and "_imageView" to
     * its base key, so "imageIcon" gives "imageIcon_width", "imageIcon_height" and
     * "imageIcon_imageView"; a new image type should keep the same pattern.
     */
    public static final String NativeAd_IMAGE_ICON_WIDTH = "imageIcon_width";
    public static final String NativeAd_IMAGE_ICON_HEIGHT = "imageIcon_height";
    public static final String NativeAd_IMAGE_ICON_IMAGEVIEW = "imageIcon_imageView";


    public static final String NativeAd_IMAGE_MAIN_WIDTH = "imageMain_width";
    public static final String NativeAd_IMAGE_MAIN_HEIGHT = "imageMain_height";
    public static final String NativeAd_IMAGE_MAIN_IMAGEVIEW = "imageMain_imageView";

    public static final String NativeAd_IMAGE_MEDIUM_WIDTH = "imageMedium_width";
    public static final String NativeAd_IMAGE_MEDIUM_HEIGHT = "imageMedium_height";
    public static final String NativeAd_IMAGE_MEDIUM_IMAGEVIEW = "imageMedium_imageView";

    public static final String NativeAd_IMAGE_BANNER_WIDTH = "imageBanner_width";
    public static final String NativeAd_IMAGE_BANNER_HEIGHT = "imageBanner_height";
    public static final String NativeAd_IMAGE_BANNER_IMAGEVIEW = "imageBanner_imageView";

    public static final String NativeAd_IMAGE_TILE_WIDTH = "imageTile_width";
    public static final String NativeAd_IMAGE_TILE_HEIGHT = "imageTile_height";
    public static final String NativeAd_IMAGE_TILE_IMAGEVIEW = "imageTile_imageView";


}
