/*
 * Wraps one ad-response JSONObject and turns it into a displayable native ad with click and
 * impression tracking. Each getter reads its key from adData on demand and yields null when the
 * data or key is missing. The image getters fill one lazily created VmaxImage per slot from a url
 * key plus matching _width, _height and _imageView keys. registerViewForInteraction either hands
 * the impression to the mediation selector chosen through setMediation, or shows the ad itself,
 * starts the media view, wires clicks through processClick and fires impression trackers. Tracker
 * urls are requested on background threads, and two per-instance concurrent maps ensure each
 * distinct url is sent once.
 */
package com.dorvero.android.ads.nativeads;

import android.content.Context;
import android.net.Uri;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.common.AdLoader;
import com.dorvero.android.ads.common.VmaxAdListener;
import com.dorvero.android.ads.mediation.VmaxMediationSelector;
import com.dorvero.android.ads.request.HttpUtils;
import com.dorvero.android.ads.util.UserAgent;

import java.util.concurrent.ConcurrentHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class describe a native ad. Some basic methods and parameters are here.
 *
 */
public class NativeAd {
    /**
     * Used to check whether a url can be opened, to build request headers and to launch the click
     * intent, so it must stay valid for as long as click listeners can fire.
     */
    Context context;
    /**
     * May be null; every reader in this class checks for null before use, so a null response gives
     * null strings and empty images instead of exceptions.
     */
    JSONObject adData;
    /**
     * Set only by setMediation and never cleared; registerViewForInteraction uses it to pick
     * between mediated and direct handling.
     */
    private boolean mediated;
    private VmaxMediationSelector mediationSelector;
    /**
     * nativeAdPartner keeps the default "Vmax" until setMediation maps a mediation name to a
     * partner string.
     */
    private String mediationName, nativeAdPartner = "Vmax";

    /**
     * Tri-state: -1 until a list of views is checked, 1 when every listed view was found under the
     * ad view, 0 once any was missing. It is not reset per call, so an empty list leaves the
     * earlier value in place; on a first call that is -1 and counts as invalid.
     */
    private int clickViewState = -1;
    /**
     * Optional; every callback site checks for null first, so clicks still open the url with no
     * listener set.
     */
    VmaxAdListener adListener = null;
    /**
     * Written by processClick and read by the click listeners only when a click happens, so a
     * later processClick call changes the url used by listeners set up earlier.
     */
    String clickUrl;
    /**
     * Stored by registerViewForInteraction and passed back in listener callbacks; null until that
     * method runs with a non-null view.
     */
    VmaxAdView adView;

    /**
     * One cached image per slot; each getter creates its image on first call and refills the same
     * instance afterwards, so callers share one object and only keys present in adData overwrite
     * its fields.
     */
    private VmaxImage icon = null, adChoiceImage = null, bannerImage= null, mainImage=null, mediumImage = null, tileImage=null;

    /**
     * Constructor method.
     *
     * @param apiResponse The ad data.
     * @param context The Android context.
     */
    public NativeAd(JSONObject apiResponse, Context context) {
        this.context = context;
        // The tracker maps are built here rather than where they are declared, and per instance,
        // so deduplication covers only this ad's trackers.
        impressionTrackersFired = new ConcurrentHashMap<String, Boolean>();
        clickTrackersFired = new ConcurrentHashMap<String, Boolean>();
        // A null response is accepted; the getters then fall back to null or empty results.
        adData = apiResponse;
    }

    /**
     * Sets the ad listener.
     *
     * @param vmaxAdListener
     *        your ad listener
     */
    public void setAdListener(VmaxAdListener vmaxAdListener){
        this.adListener = vmaxAdListener;
    }

    /**
     * Sets the mediation.
     *
     * @param name The SDK name of network to be used for mediation.
     * @param mediationSelector The mediation selector to be used for mediation with supported network.
     */
    public void setMediation(String name, VmaxMediationSelector mediationSelector){
        // The selector is used only later, by registerViewForInteraction, when mediated is true.
        this.mediationSelector = mediationSelector;
        // mediated becomes true even when name is null, so a null name still routes impressions
        // through the selector while the partner stays "Vmax".
        mediated = true;
        mediationName = name;
        if(mediationName != null){
            // Matching is a substring search checked in this order, so a name holding a marker
            // with any prefix or suffix still maps to that partner, and a name holding several
            // markers takes the first match.
            if(mediationName.indexOf("GooglePlayServicesNative") != -1){
                nativeAdPartner = "admob";
            }else if(mediationName.indexOf("Inmobi") != -1){
                nativeAdPartner = "inmobi";
            }else if(mediationName.indexOf("FaceBookNative") != -1){
                nativeAdPartner = "facebook";
            }else{
                // Any name matching none of the markers falls back to the default partner, as does
                // a null name below.
                nativeAdPartner = "Vmax";
            }
        }else{
            nativeAdPartner = "Vmax";
        }
    }

    /**
     * Returns the raw stored value without a cast, or null when the data or key is missing;
     * getLink and processClick use it and cast the result themselves.
     */
    private Object getJsonValue(String key) {
        Object value = null;
        if (adData != null && adData.has(key)) {
            try {
                value = adData.get(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * @return ad title.
     */
    public String getTitle() {
        // Same pattern as the other string getters: null when adData is null or the key is absent,
        // otherwise the value cast to String, so the key is expected to hold a JSON string.
        String value = null;
        if (adData != null && adData.has("title")) {
            try {
                value = (String) (adData.get("title"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * @return ad description.
     */
    public String getDesc() {
        String value = null;
        if (adData != null && adData.has("desc")) {
            try {
                value = (String) (adData.get("desc"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * @return ad objective.
     */
    public String getObjective() {
        String value = null;
        if (adData != null && adData.has("objective")) {
            try {
                value = (String) (adData.get("objective"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * @return ad vast video url.
     */
    public String getVastVideoTag() {
        // Returns whatever string sits under "video"; nothing here checks whether it is a url.
        String value = null;
        if (adData != null && adData.has("video")) {
            try {
                value = (String) (adData.get("video"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * @return ad rating.
     */
    public String getRating() {
        // Rating comes back as the response's string, not as a number, so callers parse it if they
        // need arithmetic.
        String value = null;
        if (adData != null && adData.has("rating")) {
            try {
                value = (String) (adData.get("rating"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * @return  ad icon image object {@link VmaxImage}.
     */
    public VmaxImage getIcon() {
        try {
            // The image is created before adData is checked, so this method returns the empty
            // image rather than null when there is no data.
            if (icon == null) {
                icon = new VmaxImage();
            }
            if(adData == null){
                return icon;
            }
            // Each key is optional and handled on its own; a response with only "imageIcon" gives
            // an image with a url and default size fields.
            if (adData.has("imageIcon")) {
                String value = (String) (adData.get("imageIcon"));
                if (icon != null) {
                    icon.setUrl(value);
                }
            }
            if (adData.has("imageIcon_width")) {
                // Sizes arrive as strings and are parsed; "320" becomes 320, while "320px" throws
                // NumberFormatException, the catch below absorbs it, and the url stays set while
                // height and image view are skipped.
                int value = Integer.parseInt((String) (adData.get("imageIcon_width")));
                if (icon != null) {
                    icon.setWidth(value);
                }
            }
            if (adData.has("imageIcon_height")) {
                int value = Integer.parseInt((String) (adData.get("imageIcon_height")));
                if (icon != null) {
                    icon.setHeight(value);
                }
            }
            if (adData.has("imageIcon_imageView")) {
                // The value is cast to ImageView, so it must be a view object put into the
                // JSONObject in memory, since parsed JSON text cannot hold views.
                ImageView value = (ImageView) (adData.get("imageIcon_imageView"));
                if (icon != null) {
                    icon.setImageView(value);
                }
            }
        } catch (Exception e) {
            // Failures here are logged with a stack trace and the partly filled icon is still
            // returned.
            e.printStackTrace();
        }
        return icon;
    }

    /**
     * @return ad medium image object {@link VmaxImage}.
     */
    public VmaxImage getImageMedium() {
        try {
            // Same fill pattern as getIcon with the "imageMedium" prefix, but its catch is empty,
            // so parse failures are dropped without any log.
            if (mediumImage == null) {
                mediumImage = new VmaxImage();
            }
            if(adData == null){
                return mediumImage;
            }
            if (adData.has("imageMedium")) {
                String value = (String) (adData.get("imageMedium"));
                if (mediumImage != null) {
                    mediumImage.setUrl(value);
                }
            }
            if (adData.has("imageMedium_width")) {
                int value = Integer.parseInt((String) (adData.get("imageMedium_width")));
                if (mediumImage != null) {
                    mediumImage.setWidth(value);
                }
            }
            if (adData.has("imageMedium_height")) {
                int value = Integer.parseInt((String) (adData.get("imageMedium_height")));
                if (mediumImage != null) {
                    mediumImage.setHeight(value);
                }
            }
            if (adData.has("imageMedium_imageView")) {
                ImageView value = (ImageView) (adData.get("imageMedium_imageView"));
                if (mediumImage != null) {
                    mediumImage.setImageView(value);
                }
            }
        } catch (Exception e) {
        }
        return mediumImage;
    }

    /**
     * @return  call to action text value type string.
     */
    public String getCtaText() {
        // Text for the call-to-action button, read the same way as the other string getters.
        String value = null;
        if (adData != null && adData.has("ctaText")) {
            try {
                value = (String) (adData.get("ctaText"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * @return  ad main image object {@link VmaxImage}.
     */
    public VmaxImage getImageMain() {
        try {
            // Same fill pattern with the "imageMain" prefix; a failure leaves the earlier fields
            // set and the rest unchanged.
            if (mainImage == null) {
                mainImage = new VmaxImage();
            }
            if(adData == null){
                return mainImage;
            }
            if (adData.has("imageMain")) {
                String value = (String) (adData.get("imageMain"));
                if (mainImage != null) {
                    mainImage.setUrl(value);
                }
            }
            if (adData.has("imageMain_width")) {
                int value = Integer.parseInt((String) (adData.get("imageMain_width")));
                if (mainImage != null) {
                    mainImage.setWidth(value);
                }
            }
            if (adData.has("imageMain_height")) {
                int value = Integer.parseInt((String) (adData.get("imageMain_height")));
                if (mainImage != null) {
                    mainImage.setHeight(value);
                }
            }
            if (adData.has("imageMain_imageView")) {
                ImageView value = (ImageView) (adData.get("imageMain_imageView"));
                if (mainImage != null) {
                    mainImage.setImageView(value);
                }
            }
        } catch (Exception e) {
        }
        return mainImage;
    }

    /**
     * @return  price passed in the ad response.
     */
    public String getPrice() {
        // Kept as the response string, so currency symbols or formatting pass through untouched.
        String value = null;
        if (adData != null && adData.has("price")) {
            try {
                value = (String) (adData.get("price"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * @return  count of the downloads passed in the ad response.
     */
    public String getDownloads() {
        // Download count also stays a string; no numeric parsing is done here.
        String value = null;
        if (adData != null && adData.has("downloads")) {
            try {
                value = (String) (adData.get("downloads"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * @return  media view object passed in the ad response.
     */
    public Object getMediaView() {
        // Returns the raw object; registerViewForInteraction casts this value to
        // VmaxNativeMediaView and starts its video, so the key must hold that type when the ad is
        // not mediated.
        Object value = null;
        if (adData != null && adData.has("mediaView")) {
            try {
                value = adData.get("mediaView");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * @return  ad choice view object passed in the ad response.
     */
    public Object getAdChoiceView() {
        // Raw object as stored in the response, with no cast; callers decide its type.
        Object value = null;
        if (adData != null && adData.has("adChoiceView")) {
            try {
                value = adData.get("adChoiceView");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * @return  native ad type, "Vmax" when the ad response has none.
     */
    public String getNativeAdType() {
        // Null data gives null, not "Vmax"; the default applies only when data exists but has no
        // "type" key.
        String value = null;
        if (adData != null) {
            if (adData.has("type")) {
                try {
                    value = (String) (adData.get("type"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                value = "Vmax";
            }
        }
        return value;
    }

    /**
     * @return  ad tile image object {@link VmaxImage}.
     */
    public VmaxImage getImageTile() {
        try {
            // Same fill pattern with the "imageTile" prefix and the same silent catch.
            if (tileImage == null) {
                tileImage = new VmaxImage();
            }
            if(adData == null){
                return tileImage;
            }
            if (adData.has("imageTile")) {
                String value = (String) (adData.get("imageTile"));
                if (tileImage != null) {
                    tileImage.setUrl(value);
                }
            }
            if (adData.has("imageTile_width")) {
                int value = Integer.parseInt((String) (adData.get("imageTile_width")));
                if (tileImage != null) {
                    tileImage.setWidth(value);
                }
            }
            if (adData.has("imageTile_height")) {
                int value = Integer.parseInt((String) (adData.get("imageTile_height")));
                if (tileImage != null) {
                    tileImage.setHeight(value);
                }
            }
            if (adData.has("imageTile_imageView")) {
                ImageView value = (ImageView) (adData.get("imageTile_imageView"));
                if (tileImage != null) {
                    tileImage.setImageView(value);
                }
            }
        } catch (Exception e) {
        }
        return tileImage;
    }

    /**
     * @return  Banner image object {@link VmaxImage}.
     */
    public VmaxImage getImageBanner() {
        try {
            // Same fill pattern with the "imageBanner" prefix.
            if (bannerImage == null) {
                bannerImage = new VmaxImage();
            }
            if(adData == null){
                return bannerImage;
            }
            if (adData.has("imageBanner")) {
                String value = (String) (adData.get("imageBanner"));
                if (bannerImage != null) {
                    bannerImage.setUrl(value);
                }
            }
            if (adData.has("imageBanner_width")) {
                int value = Integer.parseInt((String) (adData.get("imageBanner_width")));
                if (bannerImage != null) {
                    bannerImage.setWidth(value);
                }
            }
            if (adData.has("imageBanner_height")) {
                int value = Integer.parseInt((String) (adData.get("imageBanner_height")));
                if (bannerImage != null) {
                    bannerImage.setHeight(value);
                }
            }
            if (adData.has("imageBanner_imageView")) {
                ImageView value = (ImageView) (adData.get("imageBanner_imageView"));
                if (bannerImage != null) {
                    bannerImage.setImageView(value);
                }
            }
        } catch (Exception e) {
        }
        return bannerImage;
    }

    /**
     * @return  Ad Choice image object {@link VmaxImage}.
     */

    public VmaxImage getImageAdChoice() {
        try {
            // Same fill pattern, but the keys use the "imageAdChoiceIcon" prefix rather than a
            // name matching the method.
            if (adChoiceImage == null) {
                adChoiceImage = new VmaxImage();
            }
            if(adData == null){
                return adChoiceImage;
            }
            if (adData.has("imageAdChoiceIcon")) {
                String value = (String) (adData.get("imageAdChoiceIcon"));
                if (adChoiceImage != null) {
                    adChoiceImage.setUrl(value);
                }
            }
            if (adData.has("imageAdChoiceIcon_width")) {
                int value = Integer.parseInt((String) (adData.get("imageAdChoiceIcon_width")));
                if (adChoiceImage != null) {
                    adChoiceImage.setWidth(value);
                }
            }
            if (adData.has("imageAdChoiceIcon_height")) {
                int value = Integer.parseInt((String) (adData.get("imageAdChoiceIcon_height")));
                if (adChoiceImage != null) {
                    adChoiceImage.setHeight(value);
                }
            }
            if (adData.has("imageAdChoiceIcon_imageView")) {
                ImageView value = (ImageView) (adData.get("imageAdChoiceIcon_imageView"));
                if (adChoiceImage != null) {
                    adChoiceImage.setImageView(value);
                }
            }
        } catch (Exception e) {
        }
        return adChoiceImage;
    }

    /**
     * @return  sale price of the ad.
     */
    public String getSalePrice() {
        // Sale price is separate from "price"; both are returned as stored strings.
        String value = null;
        if (adData != null && adData.has("salePrice")) {
            try {
                value = (String) (adData.get("salePrice"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * @return   sponsored tag of the ad.
     */
    public String getSponsored() {
        // Sponsored label text, null when the response omits it.
        String value = null;
        if (adData != null && adData.has("sponsored")) {
            try {
                value = (String) (adData.get("sponsored"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * @return  Get the count of likes for the Ad creative.
     */
    public String getLikes() {
        // Like count as a string from the response.
        String value = null;
        if (adData != null && adData.has("likes")) {
            try {
                value = (String) (adData.get("likes"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }
    /**
     * @return    phone number for the call to action of the ad.
     */
    public String getPhone() {
        // Phone number is returned as is; nothing here dials or validates it.
        String value = null;
        if (adData != null && adData.has("phone")) {
            try {
                value = (String) (adData.get("phone"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * @return     address for the call to action of the ad.
     */
    public String getAddress() {
        // Address text is returned unparsed.
        String value = null;
        if (adData != null && adData.has("address")) {
            try {
                value = (String) (adData.get("address"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * @return   second description of the ad.
     */
    public String getDesc2() {
        // Second description line, read independently of "desc".
        String value = null;
        if (adData != null && adData.has("desc2")) {
            try {
                value = (String) (adData.get("desc2"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * @return  display url of the ad.
     */
    public String getDisplayurl() {
        // Reads the "displayUrl" key; the method name's casing differs from the key.
        String value = null;
        if (adData != null && adData.has("displayUrl")) {
            try {
                value = (String) (adData.get("displayUrl"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * @return   ad choice url of the ad.
     */
    public String getAdChoiceUrl() {
        // Ad choice url, returned without any check that it can be opened.
        String value = null;
        if (adData != null && adData.has("adChoiceUrl")) {
            try {
                value = (String) (adData.get("adChoiceUrl"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * @return  Link of click action in app.
     */
    public String getLink() {
        // Resolves the click url: "linkUrl" when it can be opened, otherwise "linkFallback" when
        // that key exists, otherwise whatever "linkUrl" held.
        String value = null;
        if(adData != null){
            if (adData.has("linkUrl")) {
                try {
                    value = (String) getJsonValue("linkUrl");
                    Log.i("vmax", "Native click url: " + value);
                    if (value == null || (value != null && value.equals(""))
                            || (value != null && (!value.equals("") && !AdLoader.canOpenUrl(context, value)))) {
                        if (adData.has("linkFallback")) {
                            value = (String) getJsonValue("linkFallback");
                            Log.i("vmax", "Native fallback click url: " + value);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if (adData.has("linkFallback")) {
                try {
                    value = (String) getJsonValue("linkFallback");
                    Log.i("vmax", "Native Fallback click url: " + value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    /**
     * @return   native ad partner name: Vmax, admob, inmobi or facebook.
     */
    public String getNativeAdPartner() {
        // Reflects the last setMediation call, or "Vmax" if it was never called.
        return nativeAdPartner;
    }

    /**
     * Shows the ad; for a non-mediated ad also starts the media view video, registers clicks on the given
     * views and fires the impression trackers.
     **/
    public void registerViewForInteraction(VmaxAdView adView, ViewGroup viewGroup, View view, List<View> listOfView) {
        // A null adView makes this call do nothing: no display, no click wiring and no trackers.
        if (adView != null) {
            this.adView = adView;
            Log.i("vmax", "registerImpression from NativeAd");
            if (mediated) {
                // In mediated mode the selector gets the views first; no click listeners or
                // impression trackers are set by this class on this path.
                mediationSelector.handleMediationImpression(viewGroup, view, listOfView);
                adView.isVMAXNATIVEAD = true;
                adView.showAd();
            } else {
                // The native flag is set before showAd in both branches.
                adView.isVMAXNATIVEAD = true;
                adView.showAd();
                if (adData != null && adData.has("mediaView")) {
                    // Assumes the "mediaView" value is a VmaxNativeMediaView; it is cast without a
                    // type check.
                    VmaxNativeMediaView mediaView = (VmaxNativeMediaView) getMediaView();
                    mediaView.startVideo();
                }
                // Clicks are wired before impressions fire; the impression requests run on their
                // own thread, so this call does not wait on the network.
                processClick(view, listOfView);
                makeImpressionNotificationRequest();
            }
        }
    }

    /**
     * Sets click listeners that open the click url on the given views, or on the view (or its children)
     * when no list of views is given.
     *
     * @param view
     *        ad view
     * @param listOfView
     *        views to register for clicks; each must be found inside the ad view
     */
    void processClick(View view, List<View> listOfView) {
        // The whole body is wrapped, so any failure stops wiring at that point and only prints a
        // stack trace; listeners already set stay in place.
        try {
            Log.d("vmax", "processClick: " + view);
            Log.d("vmax", "processClick listOfView: " + listOfView);
            // Without an ad view, listed views cannot be checked and there is nothing to attach
            // to.
            if (view == null) {
                Log.d("vmax", "Must provide a View");
                return;
            }

            // The url is read again here rather than through getLink. The fallback replaces it
            // whenever linkUrl is null, empty or rejected by AdLoader.canOpenUrl, even when
            // linkFallback is absent; clickUrl is then null and no listener is set. getLink
            // instead keeps linkUrl when no fallback key exists, so the two can return different
            // urls.
            clickUrl = (String) getJsonValue("linkUrl");
            Log.i("vmax", "Native click url: " + clickUrl);
            if (clickUrl == null || (clickUrl != null && clickUrl.equals(""))
                    || (clickUrl != null && (!clickUrl.equals("") && !AdLoader.canOpenUrl(context, clickUrl)))) {
                clickUrl = (String) getJsonValue("linkFallback");
                Log.i("vmax", "fallback click url: " + clickUrl);
            }

            // A non-null list means only those views take clicks; a null list means the ad view
            // itself, or its direct children, take them.
            if (listOfView != null) {
                // With no usable url no listener is set, so clicks on the ad do nothing.
                if (clickUrl != null && !clickUrl.equals("")) {
                    // Each listed view is matched by id under the ad view, not by identity.
                    // Example: three views whose second id is not found gives state 0 after two
                    // steps, and none of the three get a listener.
                    for (int i = 0; i < listOfView.size(); i++) {
                        View foundView = view.findViewById(listOfView.get(i).getId());
                        if (foundView != null) {
                            clickViewState = 1;
                        } else {
                            clickViewState = 0;
                            break;
                        }
                    }
                    // Registration is all or nothing: one missing view cancels the whole list.
                    if (clickViewState != 1) {
                        Log.d("vmax", "Invalid view provided for registering click");
                    } else {
                        // Each listed view gets its own listener with the same behavior; any
                        // earlier listener on that view is replaced.
                        for (int i = 0; i < listOfView.size(); i++) {
                            final View v = listOfView.get(i);
                            v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public final void onClick(View vv) {
                                    // Order per click: notify interaction, start click trackers in
                                    // the background, open the url, then notify that the app is
                                    // being left.
                                    if (adListener != null) {
                                        adListener.didInteractWithAd(adView);
                                    }
                                    Thread clickTrackerThread = new Thread() {
                                        public final void run() {
                                            // adData is read again when the click happens, on the
                                            // tracker thread.
                                            if( adData != null && adData.has("clickTrackers")){
                                                try {
                                                    JSONArray clickTrackers = adData.getJSONArray("clickTrackers");
                                                    if (clickTrackers != null && clickTrackers.length() > 0) {
                                                        for (int i = 0; i < clickTrackers.length(); i++) {
                                                            String clickTrackerUrl = clickTrackers.getString(i);
                                                            // putIfAbsent returns null only for the first
                                                            // insert, and the map is shared by every listener of
                                                            // this ad. Example: two clicks on different views
                                                            // fire each tracker url once in total.
                                                            if (clickTrackersFired.putIfAbsent(clickTrackerUrl, true) == null) {
                                                                // The url is trimmed only for the request; the
                                                                // untrimmed string stays the deduplication key.
                                                                String request = clickTrackerUrl.trim();
                                                                Log.d("vmax", "makeClickNotificationRequest******** = "+request);
                                                                Log.d("vmax", "makeClickNotificationRequest request header******** = "+UserAgent.buildHeaders(context));
                                                                HttpUtils httputils = new HttpUtils();
                                                                // Headers are built again for the request after
                                                                // being built for the log line above.
                                                                HttpUtils.RequestTask clickRequest = httputils.new RequestTask(0, request, null, null, UserAgent.buildHeaders(context), 0);
                                                                // The url goes in through the constructor, so
                                                                // execute gets an empty argument array.
                                                                clickRequest.execute(new String[0]);
                                                            }
                                                        }
                                                    }
                                                } catch (JSONException je) {
                                                    je.printStackTrace();
                                                }
                                            }
                                        }
                                    };
                                    clickTrackerThread.start();
                                    // Reads the clickUrl field now, not its value when the
                                    // listener was set.
                                    Uri uri = Uri.parse(clickUrl);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                    if (adListener != null) {
                                        adListener.willLeaveApp(adView);
                                    }
                                }
                            });
                        }
                    }
                }
            } else {
                // No list was given, so the ad view itself decides what takes clicks.
                if (clickUrl != null && !clickUrl.equals("")) {// there is no View passed to be registered so Vmax will track the view for Click action
                    // For a group, each direct child gets a listener; the group itself and deeper
                    // descendants get none. Example: a group with three children gets three
                    // listeners, each replacing any listener the child had.
                    if (view instanceof ViewGroup) {
                        Log.d("vmax", "Handling ViewGroup for vmax Native aD");
                        ViewGroup viewGroup = (ViewGroup) view;
                        for (int i = 0; i < viewGroup.getChildCount(); i++) {
                            final View v = viewGroup.getChildAt(i);
                            v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public final void onClick(View vv) {
                                    if (adListener != null) {
                                        adListener.didInteractWithAd(adView);
                                    }
                                    Thread clickTrackerThread = new Thread() {
                                        public final void run() {
                                            if( adData != null && adData.has("clickTrackers")){
                                                try {
                                                    JSONArray clickTrackers = adData.getJSONArray("clickTrackers");
                                                    if (clickTrackers != null && clickTrackers.length() > 0) {
                                                        for (int i = 0; i < clickTrackers.length(); i++) {
                                                            String clickTrackerUrl = clickTrackers.getString(i);
                                                            if (clickTrackersFired.putIfAbsent(clickTrackerUrl, true) == null) {
                                                                String request = clickTrackerUrl.trim();
                                                                Log.d("vmax", "makeClickNotificationRequest******** = "+request);
                                                                Log.d("vmax", "makeClickNotificationRequest request header******** = "+UserAgent.buildHeaders(context));
                                                                HttpUtils httputils = new HttpUtils();
                                                                HttpUtils.RequestTask clickRequest = httputils.new RequestTask(0, request, null, null, UserAgent.buildHeaders(context), 0);
                                                                clickRequest.execute(new String[0]);
                                                            }
                                                        }
                                                    }
                                                } catch (JSONException je) {
                                                    je.printStackTrace();
                                                }
                                            }
                                        }
                                    };
                                    clickTrackerThread.start();
                                    Log.d("vmax", "onClick list of view: " + vv);
                                    Uri uri = Uri.parse(clickUrl);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                    if (adListener != null) {
                                        adListener.willLeaveApp(adView);
                                    }
                                }
                            });
                        }
                    } else {
                        // A plain view takes the listener itself.
                        Log.d("vmax", "Handling View for vmax Native aD");
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                // Same click sequence as the listed-view branch: interaction
                                // callback, background trackers, url launch, leave-app callback.
                                if (adListener != null) {
                                    adListener.didInteractWithAd(adView);
                                }
                                Thread clickTrackerThread = new Thread() {
                                    public final void run() {
                                        if( adData != null && adData.has("clickTrackers")){
                                            try {
                                                JSONArray clickTrackers = adData.getJSONArray("clickTrackers");
                                                if (clickTrackers != null && clickTrackers.length() > 0) {
                                                    for (int i = 0; i < clickTrackers.length(); i++) {
                                                        String clickTrackerUrl = clickTrackers.getString(i);
                                                        // Shares the same deduplication map as the other
                                                        // branches, so a tracker already sent from any
                                                        // listener is skipped.
                                                        if (clickTrackersFired.putIfAbsent(clickTrackerUrl, true) == null) {
                                                            String request = clickTrackerUrl.trim();
                                                            Log.d("vmax", "makeClickNotificationRequest******** = "+request);
                                                            Log.d("vmax", "makeClickNotificationRequest request header******** = "+UserAgent.buildHeaders(context));
                                                            HttpUtils httputils = new HttpUtils();
                                                            HttpUtils.RequestTask clickRequest = httputils.new RequestTask(0, request, null, null, UserAgent.buildHeaders(context), 0);
                                                            // Each tracker url gets its own request task; tasks
                                                            // for one click are started one after another on
                                                            // this thread.
                                                            clickRequest.execute(new String[0]);
                                                        }
                                                    }
                                                }
                                            } catch (JSONException je) {
                                                je.printStackTrace();
                                            }

                                        }
                                    }
                                };
                                clickTrackerThread.start();
                                Uri uri = Uri.parse(clickUrl);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context
                                // that is not an Activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // The url opens in whatever app handles its scheme; nothing here
                                // waits for the tracker thread.
                                context.startActivity(intent);
                                if (adListener != null) {
                                    adListener.willLeaveApp(adView);
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Declared here but built in the constructor; it keeps every impression url already sent by
     * this instance.
     */
    private ConcurrentHashMap<String, Boolean> impressionTrackersFired;
    /**
     * Package-private so it can be reached from other code in this package; the click listeners
     * above use it for deduplication.
     */
    ConcurrentHashMap<String, Boolean> clickTrackersFired;

    /**
     * Fire impression Url List
     */
    private void makeImpressionNotificationRequest() {
        // Each call starts a new thread, but the map makes repeat calls send nothing new. Example:
        // impTrackers ["a", "b", "a"] sends "a" and "b" once each, and a second
        // registerViewForInteraction call sends none.
        Thread impressionTrackerThread = new Thread() {
            public final void run() {
                if(adData != null && adData.has("impTrackers")){
                    try {
                        JSONArray impTrackers = adData.getJSONArray("impTrackers");
                        if (impTrackers != null && impTrackers.length() > 0) {
                            for (int i = 0; i < impTrackers.length(); i++) {
                                String impressionUrl = impTrackers.getString(i);
                                // Only the first insert of a url returns null, so concurrent
                                // threads cannot both send the same url.
                                if (impressionTrackersFired.putIfAbsent(impressionUrl, true) == null) {
                                    String request = impressionUrl.trim();
                                    Log.d("vmax", "makeImpressionRequest******** = "+request);
                                    Log.d("vmax", "makeImpressionRequest request header******** = "+UserAgent.buildHeaders(context));
                                    HttpUtils httputils = new HttpUtils();
                                    // Headers are built for each request from the stored context.
                                    HttpUtils.RequestTask imprRequest = httputils.new RequestTask(0, request, null, null, UserAgent.buildHeaders(context), 0);
                                    imprRequest.execute(new String[0]);
                                }
                            }
                        }
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                }
            }
        };
        // Returns right away; request results are not reported back to the caller.
        impressionTrackerThread.start();
    }

    /**
     * Cancels rendering of the native ad on the given ad view.
     */

    public void cancelRenderingNativeAd(VmaxAdView vmaxAdView) {
        // A null view is ignored; otherwise the ad view handles the cancellation, and this ad's
        // data and listeners are left unchanged.
        if(vmaxAdView != null){
            vmaxAdView.cancelRenderingNativeAd();
        }
    }
}
