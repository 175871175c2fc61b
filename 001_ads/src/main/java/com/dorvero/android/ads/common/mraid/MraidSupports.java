/*
 * Collects five device-feature flags through chainable with* setters, each returning this, and
 * renders them as one supports object with the keys in a fixed order.
 */
package com.dorvero.android.ads.common.mraid;

/**
 * MRAID supports: the features the device can handle, all false until set.
 * @hide
 */
final class MraidSupports extends MraidProperty {

    private boolean tel;
    private boolean sms;
    private boolean calendar;
    private boolean storePicture;
    private boolean inlineVideo;

    MraidSupports withTel(final boolean value) {
        tel = value;
        return this;
    }

    MraidSupports withSms(final boolean value) {
        sms = value;
        return this;
    }

    MraidSupports withCalendar(final boolean value) {
        calendar = value;
        return this;
    }

    MraidSupports withStorePicture(final boolean value) {
        storePicture = value;
        return this;
    }

    MraidSupports withInlineVideo(final boolean value) {
        inlineVideo = value;
        return this;
    }

    @Override
    public final String toJsString() {
        // With only withSms(true) called, the result is supports: { sms: true, tel: false,
        // calendar: false, storePicture: false, inlineVideo: false }.
        return "supports: { sms: " + sms + ", tel: " + tel + ", calendar: " + calendar
                + ", storePicture: " + storePicture + ", inlineVideo: " + inlineVideo + " }";
    }
}
