package com.dorvero.android.ads.common.mraid;

/**
 * Represents MRAID orientationProperties.
 * @hide
 */
final class OrientationProperties extends MraidProperty {

    private final String forceOrientation;
    private final String allowOrientationChange;

    /**
     * allowOrientationChange is kept as the literal text "true" or "false" so it drops into the JS
     * output as a boolean; forceOrientation is written as a quoted string.
     */
    OrientationProperties(final boolean allowOrientationChange, final String forceOrientation) {
        this.forceOrientation = forceOrientation;
        this.allowOrientationChange = allowOrientationChange ? "true" : "false";
    }

    @Override
    public final String toJsString() {
        return "orientationProperties: { "
                + "allowOrientationChange: " + allowOrientationChange
                + ", forceOrientation: '" + forceOrientation
                + "' }";
    }
}
