/*
 * Behaves exactly like the base video view and mutes through the same captured player; only the
 * type differs, and the frame billboard layout uses it.
 */
package com.dorvero.android.ads.vast;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The video view of the frame billboard layout; it sits in a FrameLayout so the activity can
 * centre it with FrameLayout params and give it a background colour.
 */
public class VastVideoViewFrame extends VastVideoView {

    public VastVideoViewFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
