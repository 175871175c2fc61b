/*
 * Renders the screen width and height, fixed at construction, as a JavaScript object.
 */
package com.dorvero.android.ads.common.mraid;

/**
 * MRAID screenSize in dp, truncated to whole numbers.
 * @hide
 */
final class ScreenSize extends MraidProperty {

    private final int width;
    private final int height;

    ScreenSize(final float width, final float height) {
        // The cast truncates, so 411.43 becomes 411 and 0.9 becomes 0.
        this.width = (int) width;
        this.height = (int) height;
    }

    @Override
    public final String toJsString() {
        return "screenSize: { width: " + width + ", height: " + height + " }";
    }
}
