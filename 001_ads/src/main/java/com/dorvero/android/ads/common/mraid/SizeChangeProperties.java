package com.dorvero.android.ads.common.mraid;

/**
 * Represents an MRAID sizeChange with the given width and height, truncated to whole numbers.
 * @hide
 */
final class SizeChangeProperties extends MraidProperty {

    private final int width;
    private final int height;

    /**
     * The cast truncates toward zero, e.g. 320.9 becomes 320 and -0.5 becomes 0; NaN becomes 0.
     */
    private SizeChangeProperties(final float width, final float height) {
        this.width = (int) width;
        this.height = (int) height;
    }

    public static SizeChangeProperties create(final float width, final float height) {
        return new SizeChangeProperties(width, height);
    }

    @Override
    public final String toJsString() {
        // Width and height are written as bare integers, e.g. "sizeChange: { width: 320, height:
        // 50 }".
        return "sizeChange: { width: " + this.width + ", height: " + this.height + " }";
    }

}
