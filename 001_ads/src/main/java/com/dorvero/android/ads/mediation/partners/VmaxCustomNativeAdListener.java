/*
 * Receives native ad results: response objects on load, or a failure reason.
 */
package com.dorvero.android.ads.mediation.partners;

public interface VmaxCustomNativeAdListener {


    public void onAdLoaded(Object[] nativeAdResponse);

    public void onAdFailed(String reason);
}
