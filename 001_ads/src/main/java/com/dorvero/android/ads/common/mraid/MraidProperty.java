/*
 * Subclasses render one property as JavaScript text; toString returns that same text, so string
 * concatenation emits it.
 */
package com.dorvero.android.ads.common.mraid;

/**
 * One "key: value" fragment of the object passed to mraidbridge.fireChangeEvent.
 * @hide
 */
abstract class MraidProperty {

    public abstract String toJsString();

    @Override
    public String toString() {
        return toJsString();
    }
}
