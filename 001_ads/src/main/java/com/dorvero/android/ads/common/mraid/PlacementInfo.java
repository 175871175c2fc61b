/*
 * Renders the placement type chosen at construction as a quoted JavaScript string.
 */
package com.dorvero.android.ads.common.mraid;

import com.dorvero.android.ads.api.VmaxAdView.PlacementType;

/**
 * MRAID placementType: 'inline' for banners, 'interstitial' for every full-screen placement.
 * @hide
 */
final class PlacementInfo extends MraidProperty {

    private final PlacementType placementType;

    PlacementInfo(final PlacementType placementType) {
        this.placementType = placementType;
    }

    @Override
    public final String toJsString() {
        // Only BANNER maps to 'inline'; any other value, null included, gives 'interstitial',
        // since == on null throws nothing.
        return "placementType: '" + (placementType == PlacementType.BANNER ? "inline" : "interstitial") + "'";
    }
}
