package com.dorvero.android.ads.common.mraid;

import com.dorvero.android.ads.api.VmaxAdView;

import java.util.Locale;

/**
 * Represents MRAID state.
 * @hide
 */
final class StateProperties extends MraidProperty {
    private final VmaxAdView.MraidState state;

    private StateProperties(final VmaxAdView.MraidState state) {
        this.state = state;
    }

    public static StateProperties create(final VmaxAdView.MraidState state) {
        return new StateProperties(state);
    }

    @Override
    public final String toJsString() {
        // A null state throws here. The name is lower-cased in English and wrapped in single
        // quotes.
        return "state: '" + state.toString().toLowerCase(Locale.ENGLISH) + "'";
    }
}
