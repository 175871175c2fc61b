/*
 * Counts down a banner ad load and, when time runs out, cancels the load through the view unless
 * the view has marked the timer cancelled.
 */
package com.dorvero.android.ads.api;

import android.os.CountDownTimer;
import android.util.Log;

/**
 * Load timeout. On finish it calls cancelAdOnTimeout unless timerCancelled was set before then.
 */
final class BannerTimer extends CountDownTimer {
    private VmaxAdView adView;

    /**
     * Both durations are in milliseconds. The interval only sets how often the progress message is
     * logged.
     */
    BannerTimer(VmaxAdView view, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.adView = view;
    }

    public final void onTick(long millisUntilFinished) {
        Log.i("vmax", "Loading Ad...");
    }

    @Override
    public final void onFinish() {
        Log.i("vmax", "Cache Ad Time out ");
        // Setting timerCancelled before the timer ends is the only way to stop this handling.
        if (!this.adView.timerCancelled) {
            this.adView.cancelAdOnTimeout();
        }

    }
}
