package com.dorvero.android.ads.common.controller;

import android.app.Activity;
import android.text.TextUtils;

import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.common.AdContent;
import com.dorvero.android.ads.common.vast.VastLoadTask;
import com.dorvero.android.ads.common.model.AdParam;
import com.dorvero.android.ads.common.model.AdResponse;
import com.dorvero.android.ads.common.model.Tracking;
import com.dorvero.android.ads.common.model.TrackingEvent;
import com.dorvero.android.ads.request.EventTracker;
import com.dorvero.android.ads.request.HttpUtils;
import com.dorvero.android.ads.reward.RewardVideo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Loads a video ad and forwards its events to the VmaxAdView.
 */
public final class VideoAdController extends AdContent implements AdContent.ResponseListener {
    private VmaxAdView adView;
    private List<AdParam> adItems = new ArrayList<AdParam>();
    private List<String> impressionUrls = new ArrayList<String>();
    private List<String> trackingUrls = new ArrayList<String>();
    private String clickThroughUrl;
    private List<String> errorUrls = new ArrayList<String>();
    private VastLoadTask loader;
    private boolean skipped = false;
    private Activity activity;


    /**
     * Replaces the event tracker and callback on every call, then starts a VAST load. The result
     * arrives in onResponse.
     */
    public void loadAd(String xml, Map<String, String> headers, ObjectCallback callback, VmaxAdView view) {
        eventTracker = new EventTracker();
        this.callback = callback;
        this.adView = view;
        fetchAd(xml, headers);
    }

    @Override
    public void onResponse(AdResponse response, Map<String, String> headers) {
        // Each field is read in its own try block, so a missing part of the response only skips
        // that field and the others are still collected. Only spot 0 is read: creative 0 of its
        // wrapper when that is set, otherwise creative 0 of inline.
        try {
            List<AdParam> params;
            if (response.spots.get(0).wrapper != null) {
                params = response.spots.get(0).wrapper.creatives.get(0).linear.trackingEvents;
            } else {
                params = response.spots.get(0).inline.creatives.get(0).linear.trackingEvents;
            }
            // These lists only grow here and are emptied only by reset(), so a wrapper response
            // and its inner ad both contribute entries.
            adItems.addAll(params);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String s;
            if (response.spots.get(0).wrapper != null) {
                s = response.spots.get(0).wrapper.impressionUrl;
            } else {
                s = response.spots.get(0).inline.impressionUrl;
            }
            // The value is added as read, including null.
            impressionUrls.add(s);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String s = null;
            // Unlike the other blocks, every level is null-checked here, so a missing VideoClicks
            // node leaves clickThroughUrl unchanged instead of throwing.
            if (response.spots.get(0).wrapper != null && response.spots.get(0).wrapper.creatives != null && response.spots.get(0).wrapper.creatives.get(0)
                                                                                                                  != null && response.spots.get(0).wrapper.creatives.get(0).linear != null && response.spots.get(0).wrapper.creatives.get(0).linear.videoClicks != null) {
                s = response.spots.get(0).wrapper.creatives.get(0).linear.videoClicks.clickThroughUrl;
            } else if (response.spots.get(0).inline != null && response.spots.get(0).inline.creatives != null && response.spots.get(0).inline.creatives.get(0)
                                                                                                              != null && response.spots.get(0).inline.creatives.get(0).linear != null && response.spots.get(0).inline.creatives.get(0).linear.videoClicks != null) {
                s = response.spots.get(0).inline.creatives.get(0).linear.videoClicks.clickThroughUrl;
            }
            if (!TextUtils.isEmpty(s)) {
                // Newlines are removed, not replaced, e.g. "Ad\ntext" becomes "Adtext".
                clickThroughUrl = s.replace("\n", "");

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Tracking tracking;
            if (response.spots.get(0).wrapper != null) {
                tracking = response.spots.get(0).wrapper.creatives.get(0).linear.videoClicks;

            } else {
                tracking = response.spots.get(0).inline.creatives.get(0).linear.videoClicks;
            }

            List<String> urls = new ArrayList<String>();
            // A null tracking node adds nothing. A null events list throws and is caught, so none
            // of its URLs are kept.
            if (tracking != null) {
                for (TrackingEvent event : tracking.events) {
                    urls.add(event.url);
                }
                trackingUrls.addAll(urls);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String errorUrl = null;
            // The first non-empty value wins, in this order: wrapper's error URL, inline's
            // error URL, the VAST error URL, then the Ad's. At most one entry is added per response.
            if (response.spots.get(0).wrapper != null) {
                errorUrl = response.spots.get(0).wrapper.errorUrl;
            } else if (response != null && response.spots.get(0).inline != null) {
                errorUrl = response.spots.get(0).inline.errorUrl;
            }
            if (!TextUtils.isEmpty(errorUrl)) {
                errorUrls.add(errorUrl);
            } else if (!TextUtils.isEmpty(response.errorUrl)) {
                // fall back to the VAST error URL
                errorUrls.add(response.errorUrl);
            } else if (!TextUtils.isEmpty(response.spots.get(0).errorUrl)) {
                // fall back to the Ad's error URL
                errorUrls.add(response.spots.get(0).errorUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (headers != null) {
            setHeaders(headers);
        }
        // A VAST without <Ad> is a no fill: it goes on as null, like a failed parse.
        if (response != null && response.spots != null && response.spots.isEmpty()) {
            response = null;
        }
        // When wrapper is set, the callback is not called for this response. The body fetched
        // from wrapper.url goes back through fetchAd, so onResponse runs again for the inner ad.
        if (response != null && response.spots != null && response.spots.get(0) != null && response.spots.get(0).wrapper !=
                                                                                          null) {
            // the response wraps another ad: load it from its URL
            eventTracker.requestUrl(new HttpUtils.ResponseListener() {
                @Override
                public void onResponse(Object o, Map responseHeaders) {

                    String body = (String) o;
                    // A null body or null headers is a failed fetch: the callback gets null.
                    if (body == null || responseHeaders == null) {
                        callback.accept(null);
                        return;
                    }
                    fetchAd(body, null);
                }
            }, new HttpUtils.CompletionListener() {
                @Override
                public void onFinished(Object key) {
                    callback.accept(null);
                }
            }, response.spots.get(0).wrapper.url);
            // setContent and the callback are left to the inner ad's response.
            return;
        }
        setContent(response);
        callback.accept(response);
    }

    /**
     * Each call makes a new VastLoadTask and overwrites loader, so cancelAd only reaches the
     * latest one. The argument is the VAST XML given to loadAd or a fetched body from a wrapper.
     */
    public void fetchAd(String xml, Map<String, String> headers) {

        loader = new VastLoadTask(this, headers);
        loader.execute(xml);
    }

    /**
     * These report methods do nothing after reset() clears adView.
     */
    public void reportVideoError() {
        if (adView != null)
            adView.didFailedToLoadAd("Video Ad Error");
    }

    public void reportExpand() {
        if (adView != null)
            adView.onAdExpandVmax();
    }

    public void reportCollapse() {
        if (adView != null)
            adView.onAdCollapsedVmax();
    }

    public void reportLeaveApp() {
        if (adView != null)
            adView.willLeaveApp();
    }

    public void reportInteraction() {
        if (adView != null)
            adView.didInteractWithAd();
    }

    public void reportVideoView(boolean isOncePerVideo, int progressPos, int duration) {
        if (adView != null)
            adView.vmax_onVideoView(isOncePerVideo, progressPos, duration);
    }

    /**
     * The parsed AdResponse kept by onResponse, or null.
     */
    public AdResponse getAdResponse() {
        return (AdResponse) getContent();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Cancels the load with interruption before telling the view it will be dismissed.
     */
    public void cancelAd() {
        if (loader != null) {
            loader.cancel(true);
        }
        if (adView != null) {
            adView.willDismissAd();
        }
    }

    /**
     * clickThroughUrl and activity are not cleared here.
     */
    public void reset() {
        adView = null;
        adItems.clear();
        impressionUrls.clear();
        trackingUrls.clear();
        errorUrls.clear();
        skipped = false;
        clearResponse();
    }

    public void dismissPopup() {
        if (adView != null) {
            adView.dismissDummyPopupImmediat();
            adView.setPrevOrientation();

        }
    }

    /**
     * Null when no view is attached.
     */
    public RewardVideo getRewardVideo() {
        if (adView != null) {
            return adView.getRewardedVideo();
        }
        return null;
    }

    public void setSkipped(boolean skipped) {
        this.skipped = skipped;
    }

    public boolean isSkipped() {
        return skipped;
    }


    /**
     * Names must match exactly, including case. An item with a null event throws; the exception is
     * caught and the URLs found before it are returned.
     */
    public List<String> getUrls(String eventName) {

        List<String> urls = new ArrayList<String>();

        try {
            for (AdParam e : adItems) {
                if (e.event.equals(eventName)) {
                    urls.add(e.url);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return urls;
    }

    /**
     * These getters return the live lists, so caller changes show up here and reset() empties them
     * for callers too.
     */
    public List<String> getImpressionUrls() {
        return impressionUrls;
    }

    public List<String> getErrorUrls() {
        return errorUrls;
    }

    public String getClickThroughUrl() {
        return this.clickThroughUrl;
    }

    public List<String> getTrackingUrls() {
        return this.trackingUrls;
    }


}
