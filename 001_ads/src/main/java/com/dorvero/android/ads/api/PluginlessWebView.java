/*
 * WebView with plugins turned off, no vertical scroll bar and a black background, which records
 * its own destroy() call so callers can check isDestroyed() before using it again.
 */
package com.dorvero.android.ads.api;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

public final class PluginlessWebView extends WebView {
    private boolean destroyed = false;

    public PluginlessWebView(Context context) {
        super(context);
        this.getSettings().setPluginState(WebSettings.PluginState.OFF);
        this.setVerticalScrollBarEnabled(false);
        this.setBackgroundColor(this.getResources().getColor(android.R.color.black));
    }

    public final boolean isDestroyed() {
        return this.destroyed;
    }

    @Override
    public final void destroy() {
        // Set before super.destroy(), so the flag already reads true while teardown runs.
        this.destroyed = true;
        super.destroy();
    }
}
