/*
 * Writes the view's vastSource to a disk cache file in the background, then loads that file into
 * the pending web view and attaches it to the view.
 */
package com.dorvero.android.ads.api;

import com.dorvero.android.ads.util.BackgroundTask;
import com.dorvero.android.ads.util.DiskCache;
import com.dorvero.android.ads.util.StorageHelper;

/**
 * Caches vastSource like WebViewRenderTask, but after loading the file it attaches the web view
 * instead of showing the ad.
 */
final class DeferredRenderTask extends BackgroundTask {
    private String fileName;
    private VmaxAdView adView;

    DeferredRenderTask(VmaxAdView view, String fileName) {
        super();
        this.adView = view;
        this.fileName = fileName;
    }

    @Override
    protected final void onComplete(Object result) {
        // The cast holds because performInBackground returns createDiskCache's result, and null
        // means no cache was made.
        DiskCache diskCache = (DiskCache) result;

        try {
            // Nothing happens if the cache could not be created or no web view is pending.
            if (diskCache != null && this.adView.pendingWebView != null) {
                this.adView.pendingWebView.loadUrl("file://" + diskCache.get(this.fileName));
                // WebView loading is asynchronous, so attachWebView runs without waiting for the
                // page to finish.
                this.adView.attachWebView();
            }
        } catch (Exception ignored) {
            ;
        }

    }

    @Override
    protected final Object performInBackground(Object[] params) {
        // vastSource must hold a String here, or the cast throws in the background step.
        return StorageHelper.createDiskCache((String) this.adView.vastSource, this.fileName, this.adView.getContext());
    }
}
