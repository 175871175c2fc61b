/*
 * Lets the back key end an ad that has timed out. InterstitialTimer installs it on the dummy
 * popup's content view, and a back key press-down then calls cancelAdOnTimeout.
 */
package com.dorvero.android.ads.api;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

final class BackKeyListener implements View.OnKeyListener {
    /**
     * Only its adView is used, to reach cancelAdOnTimeout.
     */
    private InterstitialTimer owner;

    BackKeyListener(InterstitialTimer owner) {
        this.owner = owner;
    }

    /**
     * Both paths return false, so the key event is never consumed and still reaches other
     * handlers.
     */
    public final boolean onKey(View view, int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && KeyEvent.ACTION_DOWN == event.getAction()) {
            Log.i("vmax", "enable back key of dummy popoup skip");
            // Only a back key press-down triggers this. Key-up events and other keys are ignored.
            this.owner.adView.cancelAdOnTimeout();
            return false;
        } else {
            return false;
        }

    }
}
