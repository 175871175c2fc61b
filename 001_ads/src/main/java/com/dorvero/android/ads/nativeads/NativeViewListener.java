package com.dorvero.android.ads.nativeads;

import android.view.ViewGroup;

/**
 * This listener is attach when custom view were find and done
 * with mapping
 */
public interface NativeViewListener {

    /**
     * This callback will happen when all mapping with custome
     * nativeview will succeed, return nativeview builded with
     * data as parameter
     *
     * @param nativeView - NativeView
     */
    void onAttachSuccess(ViewGroup nativeView);

    /**
     * This callback will happen when its got any error during the
     * mapping of custom import
     *
     * @param errorMessage - String describing the reason of the
     *                     failure
     */
    void onAttachFailed(String errorMessage);
}
