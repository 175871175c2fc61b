/*
 * Decides whether a view may request an ad once background preparation is done.
 * performInBackground runs prepareStorage, which fills the view's advertising id, countryCode and
 * universalHeader. onComplete then checks the country and, for frame ads, the orientation frames
 * before calling requestAd or didFailedToLoadAd. All state lives on the shared VmaxAdView, so the
 * background step must finish before onComplete reads countryCode. Each path ends in at most one
 * of those two calls.
 */
package com.dorvero.android.ads.api;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.Log;

import com.dorvero.android.ads.util.StorageHelper;

import java.util.Map;

/**
 * Runs the storage and country lookups in performInBackground, then decides in onComplete whether
 * the ad may load or must fail.
 */
final class AdDownloadTask extends com.dorvero.android.ads.util.BackgroundTask {
    /**
     * Passed unchanged to requestAd when the load is allowed.
     */
    private Map headers;
    /**
     * Configuration orientation code of the application. It drives the frame check when no
     * specific orientation was requested, and it is passed on to requestAd.
     */
    private int appOrientation;
    private VmaxAdView adView;

    AdDownloadTask(VmaxAdView view, Map headers, int orientation) {
        super();
        this.adView = view;
        this.headers = headers;
        this.appOrientation = orientation;
    }

    /**
     * The result is always null, since prepareStorage returns null, so only the view's state
     * matters here.
     */
    @Override
    protected final void onComplete(Object result) {
        // Any exception in this decision is swallowed, and no load or failure callback follows it.
        try {
            // Runs only when a country list was set, the same flag that guards the server country
            // fetch in prepareStorage.
            if (this.adView.countryListSet) {
                this.adView.checkServerCountry();
            }

            // A blocked country fails the load here, before any frame is checked.
            if (this.adView.isCountryAllowed()) {
                // Non-frame ads skip every orientation and frame check and go straight to
                // requestAd.
                if (this.adView.isFrameAd()) {
                    // A requested orientation takes precedence over the application orientation. A
                    // value of -1 means none was requested.
                    if (this.adView.requestedOrientation != -1 && this.adView.isSpecificOrientation()) {
                        // Requested orientation 0 needs the landscape frame and 1 needs the
                        // portrait frame. Any other value loads without a frame check.
                        if (this.adView.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && !this.adView.isLandFramePresent) {
                            Log.i("vmax", "Requested orientation is Landscape and Landscape Frame is missing");
                            this.adView.didFailedToLoadAd("Requested orientation is Landscape and Landscape Frame is missing");
                            return;
                        }

                        if (this.adView.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && !this.adView.isPortFramePresent) {
                            Log.i("vmax", "Requested orientation is Portrait and Portrait Frame is missing");
                            this.adView.didFailedToLoadAd("Requested orientation is Portrait and Portrait Frame is missing");
                            return;
                        }

                        // For example, requestedOrientation 0 with the landscape frame present
                        // passes both checks above and loads, even if the portrait frame is
                        // missing.
                        this.adView.requestAd(this.headers, this.appOrientation);
                    } else {
                        // Application orientation uses other codes: 2 is landscape and 1 is
                        // portrait.
                        if (this.appOrientation == Configuration.ORIENTATION_LANDSCAPE && !this.adView.isLandFramePresent) {
                            Log.i("vmax", "Application orientation is Landscape and Landscape Frame is missing");
                            this.adView.didFailedToLoadAd("Application orientation is Landscape and Landscape Frame is missing");
                            return;
                        }

                        if (this.appOrientation == Configuration.ORIENTATION_PORTRAIT && !this.adView.isPortFramePresent) {
                            Log.i("vmax", "Application orientation is Portrait and Portrait Frame is missing");
                            this.adView.didFailedToLoadAd("Application orientation is Portrait and Portrait Frame is missing");
                            return;
                        }

                        // With no orientation to match, at least one frame must still exist.
                        if (!this.adView.isLandFramePresent && !this.adView.isPortFramePresent) {
                            Log.i("vmax", "Frames are missing");
                            this.adView.didFailedToLoadAd("Frames are missing");
                            return;
                        }

                        // For example, appOrientation 2 with only the landscape frame loads.
                        // appOrientation 0 (undefined) loads whenever either frame exists.
                        this.adView.requestAd(this.headers, this.appOrientation);
                    }
                } else {
                    this.adView.requestAd(this.headers, this.appOrientation);
                }
            } else {
                // Nothing is requested for a blocked country, whatever frames are present.
                Log.i("vmax", "Block country feature enabled");
                this.adView.didFailedToLoadAd("Block country feature enabled");
            }

        } catch (Exception ignored) {
            ;
        }
    }

    /**
     * Ignores params. prepareStorage does all the work, and its null result is what onComplete
     * receives.
     */
    @Override
    protected final Object performInBackground(Object[] params) {
        return this.prepareStorage();
    }

    /**
     * Each step is guarded separately, so a failure in one does not skip the next.
     */
    private Void prepareStorage() {
        try {
            // A failure here is swallowed silently and does not stop the country or header steps.
            this.adView.fetchAdvertisingId();
        } catch (Exception ignored) {
            ;
        }

        try {
            if (this.adView.countryListSet) {
                // Stored on the view for onComplete, which runs checkServerCountry under the same
                // flag.
                this.adView.countryCode = this.adView.fetchServerCountry();
            }
        } catch (Exception ignored) {
            ;
        }

        // Without the write permission, universalHeader keeps its previous value.
        if (this.adView.context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            // Whatever readUniversalFile returns replaces the previous header.
            this.adView.universalHeader = StorageHelper.readUniversalFile(this.adView.context);
        }

        return null;
    }
}
