package com.dorvero.android.ads.common;

import com.dorvero.android.ads.api.VmaxAdView;

/**
 * Callbacks for an ad view's lifecycle. Every method is abstract except willLeaveApp, which does
 * nothing unless overridden.
 */
public abstract class VmaxAdListener {

    /**
     * declaration of ad related listener callbacks
     */

	/*
	 * Fires after loading ad-content successfully.
	 */
    public abstract void adViewDidLoadAd(VmaxAdView adView);

    /*
     * fires in the event of an error while loading ad. Argument error
     * indicates the cause.
     */
    public abstract VmaxAdView didFailedToLoadAd(String error);

    /**
     * to indicate video clips
     */
    public abstract void onVideoView(boolean isStart, int progress,int duration);

    /*
     * fires when the user interacts with the ad.
     */
    public abstract void didInteractWithAd(VmaxAdView adView);

    /*
     * fires just before the ad is presented.
     */
    public abstract void willPresentAd(VmaxAdView adView);

    /*
     * fires just before launching external application.
     */
    public void willLeaveApp(VmaxAdView adView) {
    };

    /*
     * fires just before the ad is dismissed.
     */
    public abstract void willDismissAd(VmaxAdView adView);

    /**
     * fires when an ad has been cached for later display
     * @param adView
     */
    public abstract void adViewDidCacheAd(VmaxAdView adView);

    /**
     * Called when adview fails to cache an ad.
     * @param error
     */
    public abstract VmaxAdView didFailedToCacheAd(String error);

    /**
     * Called when the ad expands and when it collapses back. Neither call receives the ad view.
     */
    public abstract void onAdExpand();
    public abstract void onAdCollapsed();
}
