/*
 * Times the interstitial ad fetch and, on timeout, gives the user a way out: the close button
 * becomes visible and the back key on the dummy popup is wired to cancel the ad.
 */
package com.dorvero.android.ads.api;

import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;

/**
 * Ad fetch timeout. On finish it shows the close button and lets the back key on dummyPopup call
 * cancelAdOnTimeout.
 */
final class InterstitialTimer extends CountDownTimer {
    /**
     * Read by BackKeyListener to reach cancelAdOnTimeout.
     */
    final VmaxAdView adView;

    InterstitialTimer(VmaxAdView view, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.adView = view;
    }

    public final void onTick(long millisUntilFinished) {
        Log.i("vmax", "Ad Fetching...");
    }

    @Override
    public final void onFinish() {
        Log.i("vmax", "Ad Time out ");
        // Skipped entirely if timerCancelled was set before the timer finished.
        if (!this.adView.timerCancelled) {
            // The close button is shown even when there is no dummy popup.
            this.adView.closeButton.setVisibility(View.VISIBLE);
            if (this.adView.dummyPopup != null) {
                Log.i("vmax", "enable back key of dummy popoup");
                // The listener is installed only after the timeout, so before it the back key has
                // no such effect.
                this.adView.dummyPopup.getContentView().setOnKeyListener(new BackKeyListener(this));
            }
        }

    }
}
