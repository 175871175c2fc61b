/*
 * Renders a flag fixed at construction, such as viewable: true; a changed value needs a new
 * instance.
 */
package com.dorvero.android.ads.common.mraid;

/**
 * MRAID viewable flag.
 * @hide
 */
final class MraidViewable extends MraidProperty {

    private final boolean viewable;

    MraidViewable(final boolean viewable) {
        this.viewable = viewable;
    }

    @Override
    public final String toJsString() {
        return "viewable: " + viewable;
    }
}
