/*
 * Handles the first ad response for a VmaxAdView and picks how to process it. After
 * parseRewardConfig, the view's uxType is compared with the ad config's zone type. A match or an
 * inline banner goes to onAdResponse, and an unmatched type fails. A native ad takes the mediation
 * path, a direct parse, or a second fetch through requestRecommendedAd whose inner callback ends
 * in processNativeResponse. Everything is read from and written to the shared view and its
 * adLoader, so the loader's nativeAd and mediated flags must be set before this callback runs.
 */
package com.dorvero.android.ads.api;

import android.util.Log;

import com.dorvero.android.ads.common.AdContent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes the ad response by UX type: a type matching the ad config, an inline banner, a native ad,
 * or else a failure.
 */
final class AdRequestListener implements AdContent.ObjectCallback {
    /**
     * The view whose state every branch, including the inner fetch callback, reads and updates.
     */
    final VmaxAdView adView;

    AdRequestListener(VmaxAdView view) {
        this.adView = view;
    }

    @Override
    public final void accept(Object result) {
        // Runs before any branch, so the reward config is parsed even when the load later fails.
        this.adView.parseRewardConfig();
        // A UX type equal to the config's is handled directly. The other branches cover types that
        // differ from it.
        if (this.adView.getAdConfig().getZoneType() == this.adView.uxType) {
            this.adView.onAdResponse(result);
        } else if (this.adView.uxType == VmaxAdView.UX_BANNER && this.adView.inlineDisplay) {
            Log.d("vmax", "Inline Display Ad ");
            this.adView.onAdResponse(result);
        } else if (this.adView.uxType == VmaxAdView.UX_NATIVE && this.adView.adLoader.nativeAd) {
            Log.d("vmax", "Native ad ");
            // With mediation enabled, a native ad depends only on the mediation config. If that
            // config is null, the load fails.
            if (this.adView.adLoader.mediated) {
                if (this.adView.getAdConfig().getMediation() != null) {
                    // adState is set only on the mediation and failure paths, and the other
                    // branches leave it unchanged.
                    this.adView.adState = this.adView.AD_MEDIATION;
                    // The mediation config is passed on in its text form.
                    this.adView.loadMediation(this.adView.getAdConfig().getMediation().toString());
                } else {
                    this.adView.adState = this.adView.AD_LOAD_FAILED;
                    this.adView.didFailedToLoadAd("Failed to load AD");
                }
            } else {
                try {
                    JSONObject response;
                    AdContent.ObjectCallback fetchCallback;

                    // The result is parsed from its text form. A parse error fails the load.
                    response = new JSONObject(String.valueOf(result));
                    // A fetch URL means the native content comes from a second request. Without
                    // one, this response is itself the native ad.
                    if (response.has("VSERV_AD_FETCH_URL")) {

                        // Errors in this block, including those from requestRecommendedAd, are
                        // printed and swallowed here. They do not reach the outer catch, so no
                        // failure is reported for them.
                        try {
                            // Trackers are stored before the fetch, so they are kept even when the
                            // URL is empty. A malformed array skips only that field.
                            if (response.has("impTrackers")) {
                                try {
                                    this.adView.impTrackers = response.getJSONArray("impTrackers");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            if (response.has("clickTrackers")) {
                                try {
                                    this.adView.clickTrackers = response.getJSONArray("clickTrackers");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // An empty fetch URL sends no request, and nothing further happens for
                            // this response.
                            if (response.getString("VSERV_AD_FETCH_URL") != null && !response.getString("VSERV_AD_FETCH_URL").equals("")) {
                                String fetchUrl = response.getString("VSERV_AD_FETCH_URL");
                                // Runs when the second request answers. Its JSON goes through the
                                // same processNativeResponse as a direct native response.
                                fetchCallback = new AdContent.ObjectCallback() {
                                    @Override
                                    public final void accept(Object fetched) {
                                        try {
                                            JSONObject fetchedJson = new JSONObject(String.valueOf(fetched));
                                            // recommendedNative is true only for content that came
                                            // through the fetch URL.
                                            adView.recommendedNative = true;
                                            adView.processNativeResponse(fetchedJson, fetchedJson);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            // Only a parse error here fails the load. Other
                                            // exceptions from processNativeResponse propagate out
                                            // of this callback.
                                            adView.didFailedToLoadAd("Failed to load AD");
                                        }

                                    }
                                };
                                // Sent through the loader's current tracker, so nothing is sent if
                                // requestAd has not run on that loader.
                                this.adView.adLoader.requestRecommendedAd(fetchUrl, fetchCallback, this.adView);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        this.adView.recommendedNative = false;
                        // Exceptions from processing here reach the outer catch and fail the load.
                        this.adView.processNativeResponse(response, response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    this.adView.didFailedToLoadAd("Failed to load AD");
                }
            }
        } else {
            // Reached when the UX type matches none of the branches above.
            this.adView.adState = this.adView.AD_LOAD_FAILED;
            // For example, a banner uxType against a zone of another type with inlineDisplay false
            // ends here.
            this.adView.didFailedToLoadAd("Wrong UX type given for the AdSpot ID");
        }
    }
}
