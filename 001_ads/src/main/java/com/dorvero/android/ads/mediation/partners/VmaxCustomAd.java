package com.dorvero.android.ads.mediation.partners;

import android.content.Context;

import java.util.Map;

/**
 * Base class for adapters to third-party ad networks.
 */

public abstract class VmaxCustomAd {

    /**
     * Requests an ad from a third party ad network.
     *
     * @param context An android Context.
     * @param listener The VmaxCustomAdListener.
     * @param localExtras Extra user-defined custom data.
     * @param serverExtras Server-side custom data.
     */
    public abstract void loadAd(final Context context, final VmaxCustomAdListener listener,
                                final Map<String, Object> localExtras, final Map<String, Object> serverExtras);

    /**
     * Shows the third party ad.
     */
    public abstract void showAd();

    /**
     * Any cleanup and destruction of the ad should be done here.
     */
    public abstract void onInvalidate();

}
