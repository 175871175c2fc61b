package com.dorvero.android.ads.api;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

final class VmaxAdView$9$1 implements View.OnKeyListener {
    private VmaxAdView$9 owner;

    VmaxAdView$9$1(VmaxAdView$9 owner) {
        this.owner = owner;
    }

    /**
     * Both paths return false, so the key event is never consumed and still reaches other
     * handlers.
     */
    public final boolean onKey(View view, int keyCode, KeyEvent event) {

        // 4 is KeyEvent.KEYCODE_BACK, 0 is KeyEvent.ACTION_DOWN
        if (keyCode == 4 && 0 == event.getAction()) {
            Log.i("vmax", "enable back key of dummy popoup skip");
            // Only a back key press-down triggers this. Key-up events and other keys are ignored.
            VmaxAdView.access$6800(this.owner.adView);
            return false;
        } else {
            return false;
        }

    }
}
