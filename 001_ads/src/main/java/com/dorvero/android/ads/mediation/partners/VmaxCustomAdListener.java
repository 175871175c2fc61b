package com.dorvero.android.ads.mediation.partners;

import android.view.View;

/**
 * Callbacks an ad adapter reports to. The video controller always passes 0 as the failure code and
 * calls onVideoView(true, 0, 0) on completion.
 */
public interface VmaxCustomAdListener {


    public void onAdLoaded();

    /**
     * Call this method if ad load fails, with an error code.
     * @param errorCode error code of the failure
     */
    void onAdFailed(int errorCode);

    public void onAdShown();

    public void onAdLoaded(View removeAdView);

    public void onAdClicked();

    public void onLeaveApplication();

    public void onAdCollapsed();

    public void onAdDismissed();

    public void onVideoView(boolean isSkipable, int skipSession, int videoCompletionPercent);

    public void onAdExpand();
}
