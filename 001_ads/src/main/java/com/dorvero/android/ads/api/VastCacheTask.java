/*
 * Finishes caching a VAST video. A non-empty cached path becomes the view's video URL and the
 * listener hears of success; otherwise it hears of a caching error.
 */
package com.dorvero.android.ads.api;

import android.text.TextUtils;

final class VastCacheTask extends VmaxAdView.VastCacheDeleteTask {
    private VmaxAdView adView;

    VastCacheTask(VmaxAdView view) {
        // VastCacheDeleteTask is an inner class of VmaxAdView, so its constructor needs the view
        // as the enclosing instance.
        view.super();
        this.adView = view;
    }

    @Override
    protected final void onComplete(Object result) {
        String cachedPath = (String) result;
        // A null or empty path counts as a caching failure. Only a non-empty path replaces
        // vastVideoUrl before adViewDidCacheAd is called.
        if (!TextUtils.isEmpty(cachedPath)) {
            this.adView.vastVideoUrl = cachedPath;
            this.adView.adListener.adViewDidCacheAd(this.adView);
        } else {
            this.adView.adListener.didFailedToCacheAd("Caching file error");
        }

    }
}
