/*
 * Bounds how long a cache ad fetch may take, handing a timeout to the shared VmaxAdView unless its
 * timerCancelled flag is already set.
 */
package com.dorvero.android.ads.api;

import android.os.CountDownTimer;
import android.util.Log;

/**
 * Cache ad timeout. On finish it calls cancelAdOnTimeout unless timerCancelled was set before then.
 */
final class CacheTimer extends CountDownTimer {
    private VmaxAdView adView;

    /**
     * Both durations are in milliseconds. Each interval only logs progress, so it affects nothing
     * but the log.
     */
    CacheTimer(VmaxAdView view, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.adView = view;
    }

    public final void onTick(long millisUntilFinished) {
        Log.i("vmax", "Cache Ad Fetching...");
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
