/*
 * Renders an ad's markup. performInBackground saves vastSource to a disk cache file, and
 * onComplete loads that file into the pending web view and may show the ad.
 */
package com.dorvero.android.ads.api;

import com.dorvero.android.ads.util.BackgroundTask;
import com.dorvero.android.ads.util.DiskCache;
import com.dorvero.android.ads.util.StorageHelper;

/**
 * Writes vastSource to a disk cache file off the main thread, then loads that file into
 * pendingWebView.
 */
final class WebViewRenderTask extends BackgroundTask {
    private String fileName;
    private VmaxAdView adView;

    WebViewRenderTask(VmaxAdView view, String fileName) {
        super();
        this.adView = view;
        this.fileName = fileName;
    }

    @Override
    protected final void onComplete(Object result) {
        // Null when createDiskCache failed, which leaves the web view untouched.
        DiskCache diskCache = (DiskCache) result;

        try {
            // Nothing happens if the cache could not be created or no web view is pending.
            if (diskCache != null && this.adView.pendingWebView != null) {
                this.adView.pendingWebView.loadUrl("file://" + diskCache.get(this.fileName));
                // A non-banner ad is shown at once only if loadRequested is set.
                if (this.adView.uxType != VmaxAdView.UX_BANNER && this.adView.loadRequested) {
                    this.adView.showAd();
                }
            }
        } catch (Exception ignored) {
            ;
        }

    }

    @Override
    protected final Object performInBackground(Object[] params) {
        // vastSource must hold a String, and fileName names the entry that onComplete later reads
        // back.
        return StorageHelper.createDiskCache((String) this.adView.vastSource, this.fileName, this.adView.getContext());
    }
}
