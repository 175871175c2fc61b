/*
 * Completes a native ad after its VAST part has been parsed. When a video URL is found, it creates
 * a VmaxNativeMediaView and builds the NativeAd inside that view's attach callbacks. Otherwise it
 * builds the NativeAd from nativeAdJson at once. All state sits on the view reached through task,
 * and mediaViewAdded links the success and failure callbacks.
 */
package com.dorvero.android.ads.api;

import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.dorvero.android.ads.common.AdContent;
import com.dorvero.android.ads.common.model.AdResponse;
import com.dorvero.android.ads.nativeads.NativeAd;
import com.dorvero.android.ads.nativeads.NativeViewListener;
import com.dorvero.android.ads.nativeads.VmaxNativeMediaView;

import org.json.JSONException;

/**
 * Every path ends in building a NativeAd and calling notifyAdCached, either with or without a
 * media view.
 */
final class VastLoadCallback implements AdContent.ObjectCallback {
    /**
     * Only its adView is used, and every field read or written belongs to that view.
     */
    final VmaxAdView.ImageDownloadTask task;

    VastLoadCallback(VmaxAdView.ImageDownloadTask task) {
        this.task = task;
    }

    @Override
    public final void accept(final Object result) {
        Log.i("vmax", "Native Vast video parsed : ");
        // A null result or a missing video URL skips the media view entirely.
        if (result != null && ((AdResponse) result).getVideoUrl(this.task.adView.getContext()) != null) {
            Log.d("vmax", "Native Vast video url: " + ((AdResponse) result).getVideoUrl(this.task.adView.getContext()));
            // Reset to false so that a later attach failure can still build the ad.
            this.task.adView.mediaViewAdded = false;
            // A cached path in vastVideoUrl is preferred over the parsed video URL.
            String videoUrl = TextUtils.isEmpty(this.task.adView.vastVideoUrl) ? ((AdResponse) result).getVideoUrl(this.task.adView.getContext()) : this.task.adView.vastVideoUrl;
            // The listener may fire later, so it reads nativeAdJson and nativeMediaView when it
            // runs, not when it is created.
            this.task.adView.nativeMediaView = new VmaxNativeMediaView(this.task.adView.context, videoUrl, this.task.adView, this.task.adView.adSpotId, new NativeViewListener() {
                @Override
                public final void onAttachSuccess(ViewGroup container) {
                    Log.i("vmax", "VmaxNativeMediaView loaded");

                    try {
                        // The media view goes into the native JSON only when both exist, and
                        // mediaViewAdded then records it.
                        if (task.adView.nativeAdJson != null && task.adView.nativeMediaView != null) {
                            task.adView.nativeAdJson.put("mediaView", task.adView.nativeMediaView);
                            task.adView.mediaViewAdded = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The ad is built and announced even if adding the media view failed, so a
                    // JSON error only loses the video.
                    task.adView.nativeAd = new NativeAd(task.adView.nativeAdJson, task.adView.context);
                    task.adView.nativeAd.setAdListener(task.adView.adListener);
                    task.adView.notifyAdCached();
                }

                @Override
                public final void onAttachFailed(String errorMessage) {
                    Log.i("vmax", "Could not load VmaxNativeMediaView");
                    // Once the media view is in the JSON, a failure does nothing, so the ad is not
                    // rebuilt or notified a second time.
                    if (!task.adView.mediaViewAdded) {
                        // Without media, the NativeAd is built from the JSON alone.
                        task.adView.nativeMediaView = null;
                        task.adView.nativeAd = new NativeAd(task.adView.nativeAdJson, task.adView.context);
                        task.adView.nativeAd.setAdListener(task.adView.adListener);
                        task.adView.notifyAdCached();
                    }

                }
            });
        } else {
            Log.i("vmax", "Native Vast video could not be parsed : ");
            this.task.adView.nativeMediaView = null;
            // Uses the same build-and-notify steps as the attach callbacks, so notifyAdCached
            // follows this path too.
            this.task.adView.nativeAd = new NativeAd(this.task.adView.nativeAdJson, this.task.adView.context);
            this.task.adView.nativeAd.setAdListener(this.task.adView.adListener);
            this.task.adView.notifyAdCached();
        }

    }
}
