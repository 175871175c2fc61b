/*
 * Wraps an IMA ads loader and ads manager around a content video player: it requests an ad from a
 * tag URL, starts it on demand, and forwards the ad lifecycle to a VmaxCustomAdListener. The
 * constructor builds the playback wrapper and, unless isVmaxVastAD is set, an AdsLoader that
 * reports back to this object. From there play() sends the request, onAdsManagerLoaded initialises
 * the manager, the LOADED event sets adLoaded, and showAds() starts the ad. IMA events pause and
 * resume content through the wrapper, and errors hand control back to content. The static helpers
 * rate the active network as fast or slow.
 */
package com.dorvero.android.ads.mediation.partners;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;

public class VMAXVideoPlayerController implements  AdErrorEvent.AdErrorListener, AdEvent.AdEventListener,
        AdsLoader.AdsLoadedListener, VMAXVideoPlayerWithAdPlayback.OnContentCompleteListener{
    private ImaSdkFactory imaSdkFactory;
    private AdsLoader adsLoader;
    private AdsManager adsManager;

    private VMAXVideoPlayerWithAdPlayback videoPlayerWithAdPlayback;
    private AdDisplayContainer adDisplayContainer;

    /**
     * Passed unchanged as the ad tag URL by play(), so it must be assigned before play() is
     * called.
     */
    public String mDefaultAdTagUrl = null;
    /**
     * isVmaxVastAD is fixed by the constructor and decides whether play() requests an IMA ad or
     * only resumes content.
     */
    public boolean isVmaxVastAD, isCustomPlayer;
    // ***********  custom ad call back *************//
    private VmaxCustomAdListener customAdListener;
    private Context context;
    private ProgressBar progressBar;
    /**
     * Set true on the STARTED event and reset by showAds() when no ad is loaded; onAdError only
     * uses it to pick its log message.
     */
    private boolean adStarted;
    /**
     * Set by the LOADED event and cleared whenever the ads manager is destroyed; showAds() starts
     * the manager only while it is true.
     */
    private boolean adLoaded = false;

    public VMAXVideoPlayerController(Context context, VMAXVideoPlayer videoPlayer,
                                     ViewGroup controlsContainer, VmaxCustomAdListener customAdListener,
                                     ProgressBar progressBar) {
        // Delegates with isVmaxVastAD false, so the IMA loader is always created on this path.
        this(context, videoPlayer, controlsContainer, customAdListener, progressBar, false);
    }

    /**
     * isVmaxVastAD true (content after a VMAX VAST ad) sets up no IMA objects.
     */
    public VMAXVideoPlayerController(Context context, VMAXVideoPlayer videoPlayer,
                                     ViewGroup controlsContainer, VmaxCustomAdListener customAdListener,
                                     ProgressBar progressBar, boolean isVmaxVastAD) {
        this.isVmaxVastAD = isVmaxVastAD;
        try {
            Log.i("vmax","VMAXVideoPlayerController");
            this.context = context;
            // The playback wrapper is built in both modes, and its content-complete callback is
            // routed here so the ads loader can be told.
            videoPlayerWithAdPlayback = new VMAXVideoPlayerWithAdPlayback(videoPlayer, controlsContainer);
            videoPlayerWithAdPlayback.init();
            videoPlayerWithAdPlayback.setOnContentCompleteListener(this);

            //don't set up ima for vast ads
            if(!isVmaxVastAD){
                Log.i("vmax","VMAXVideoPlayerController 1");
                this.customAdListener = customAdListener;
                this.progressBar = progressBar;
                //Create the ads Loader
                this.imaSdkFactory = ImaSdkFactory.getInstance();
                adsLoader = imaSdkFactory.createAdsLoader(context);
                adsLoader.addAdErrorListener(this);
                adsLoader.addAdsLoadedListener(this);
            }
        } catch (Exception e) {
            // Setup failures are reported as failure code 0 through the constructor argument
            // rather than the field, so they reach the caller in either mode.
            e.printStackTrace();
            //vmax ad load fail
            customAdListener.onAdFailed(0);
        }
    }

    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent event) {
        Log.i("vmax","onAdsManagerLoaded");
        if (adsManager != null)
            adsManager.destroy();
        adsManager = event.getAdsManager();
        adsManager.addAdErrorListener(this);
        adsManager.addAdEventListener(this);
        adsManager.init();
    }

    /**
     * With a loaded ad it shows the progress bar and starts the manager, and the STARTED event or
     * onAdError hides the bar again. Without one it passes a synthetic event whose getError
     * returns null into onAdError, so the listener gets onAdFailed(0) and content resumes.
     */
    public void showAds(){
        Log.i("vmax","showAds::isAdLoaded" + adLoaded);
        if(adLoaded){
            //show Progress Bar
            progressBar.setVisibility(View.VISIBLE);
            adsManager.start();

            if(!isConnectedFast(context))
                return;
        } else {
            adStarted = false;
            onAdError(new AdErrorEvent() {
                @Override
                public AdError getError() {
                    return null;
                }

                @Override
                public Object getUserRequestContext() {
                    return null;
                }
            });
        }
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        Log.i("vmax","onAdEvent: " + adEvent.getType());
        switch (adEvent.getType()) {
            case LOADED:
                adLoaded = true;
                if (customAdListener != null)
                    customAdListener.onAdLoaded();
                break;
            case CONTENT_PAUSE_REQUESTED:
                if (videoPlayerWithAdPlayback != null)
                    videoPlayerWithAdPlayback.pauseContentForAdPlayback();
                break;
            case CONTENT_RESUME_REQUESTED:
                if (videoPlayerWithAdPlayback != null)
                    videoPlayerWithAdPlayback.resumeContentAfterAdPlayback();
                break;
            // Releasing the manager and clearing adLoaded means a later showAds() reports failure
            // instead of starting a destroyed manager.
            case ALL_ADS_COMPLETED:
                if (adsManager != null) {
                    adsManager.destroy();
                    adsManager = null;
                    adLoaded = false;
                }
                break;
            case CLICKED:
                if (customAdListener != null)
                    customAdListener.onAdClicked();
                break;
            // A completed ad is reported as a view with zero skip session and zero completion
            // percent, then as dismissed; a skipped ad is reported only as dismissed.
            case COMPLETED:
                if (customAdListener != null)
                    customAdListener.onVideoView(true, 0, 0);
                if (customAdListener != null)
                    customAdListener.onAdDismissed();
                break;
            case SKIPPED:
                if (customAdListener != null)
                    customAdListener.onAdDismissed();
                break;
            // Hides the progress bar that showAds() made visible, now that ad playback has begun.
            case STARTED:
                adStarted = true;
                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called when loading or playing the ad fails, or when showAds is called before an ad was loaded.
     */
    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        // The error is null for the synthetic event from showAds(), so the message is read only
        // when an error is present.
        AdError error = adErrorEvent.getError();
        String message = error != null ? error.getMessage() : null;
        // An error before STARTED is logged as a timeout, and one after it as a plain ad error.
        if(!adStarted){
            Log.e("vmax", "Ad Error: ad timeout by VMAX " + message);
        } else {
            Log.e("vmax", "Ad Error: " + message);
        }
        // Whatever the cause, the listener gets failure code 0 and content playback resumes.
        if(customAdListener != null)
            customAdListener.onAdFailed(0);
        if(videoPlayerWithAdPlayback != null)
            videoPlayerWithAdPlayback.resumeContentAfterAdPlayback();

        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }

    }
    @Override
    public void onContentComplete(){
        Log.i("vmax","onContentComplete: ");
        if (adsLoader != null)
            adsLoader.contentComplete();
    }

    /**
     * Sets the path of the content video.
     * @param videoPath path of the content video
     */
    public void setContentVideo(String videoPath){
        Log.i("vmax","setContentVideo videoPath: "+videoPath);
        if(videoPlayerWithAdPlayback != null)
            videoPlayerWithAdPlayback.setContentVideoPath(videoPath);
    }
    /**
     * In IMA mode each call builds a new display container that binds the wrapper's ad player and
     * UI container, then sends a request carrying the content progress provider. The answer
     * arrives asynchronously in onAdsManagerLoaded or onAdError. In VAST mode it only resumes
     * content.
     */
    public void play(){
        //start the video
        if(!isVmaxVastAD){
            Log.i("vmax", "play google ima ad: ");
            //request ad
            Log.i("vmax","requestAds");
            String adTagUrl = mDefaultAdTagUrl;
            try {
                Log.i("vmax", "requestAds adTagUrl: " + adTagUrl);
                adDisplayContainer = imaSdkFactory.createAdDisplayContainer();
                adDisplayContainer.setPlayer(videoPlayerWithAdPlayback.getVideoAdPlayer());
                adDisplayContainer.setAdContainer(videoPlayerWithAdPlayback.getAdUiContainer());
                // Request AdsManager from AdsLoader
                AdsRequest request = imaSdkFactory.createAdsRequest();
                request.setAdTagUrl(adTagUrl);
                request.setAdDisplayContainer(adDisplayContainer);
                request.setContentProgressProvider(videoPlayerWithAdPlayback.getContentProgressProvider());
                adsLoader.requestAds(request);
                Log.i("vmax","Ad requested ");

            }catch (Exception e){
                e.printStackTrace();
                // Request failures use the field listener, which is null in VAST mode, but this
                // branch runs only in IMA mode.
                customAdListener.onAdFailed(0);
            }
        } else{
            Log.i("vmax", "play content after vmax vast ad completion: ");
            videoPlayerWithAdPlayback.resumeContentAfterAdPlayback();
        }
    }

    /**
     * Restores the saved content position first, then resumes the manager only while the wrapper
     * reports an ad on screen.
     */
    public void resume(){
        Log.i("vmax","vmaxPlayerController resume ");
        if(videoPlayerWithAdPlayback != null) {
            videoPlayerWithAdPlayback.restorePosition();
        }
        if (adsManager != null && videoPlayerWithAdPlayback.getIsAdDisplayed()) {
            adsManager.resume();
        }
    }

    /**
     * Mirrors resume(): it saves the content position, then pauses the manager only while an ad is
     * displayed.
     */
    public void pause(){
        Log.i("vmax"," vmaxPlayerController pause ");
        if(videoPlayerWithAdPlayback != null)
            videoPlayerWithAdPlayback.savePosition();
        if (adsManager != null && videoPlayerWithAdPlayback.getIsAdDisplayed()) {
            adsManager.pause();
        }

    }
    /**
     * Releases the manager and clears adLoaded, so showAds() reports failure until a new manager
     * loads. The loader and playback wrapper are left in place.
     */
    public void destroy(){
        Log.i("vmax"," vmaxPlayerController destroy ");
        if (adsManager != null) {
            adsManager.destroy();
            adsManager = null;
            adLoaded = false;
        }
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * getActiveNetworkInfo returns null when no network is active, so callers must check the
     * result.
     */
    public static  NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context            .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /**
     * True only when an active network exists, is connected, and its type and subtype are rated
     * fast.
     */
    public static  boolean isConnectedFast(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return (info != null && info.isConnected() && isConnectionFast(info.getType(),info.getSubtype()));
    }

    /**
     * Wi-Fi is always fast. Mobile is fast only for the listed EVDO, HSPA-family, UMTS, EHRPD and
     * LTE subtypes, and any other subtype or network type is slow. For example, TYPE_MOBILE with
     * NETWORK_TYPE_LTE returns true, while with NETWORK_TYPE_EDGE it returns false.
     */
    public static boolean isConnectionFast(int type, int subType){
        if(type==ConnectivityManager.TYPE_WIFI){
            return true;
        }else if(type==ConnectivityManager.TYPE_MOBILE){
            switch(subType){
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return false;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return false;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return false;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    return true;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return true;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return false;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return true;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return true;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return true;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return true;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return false;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return true;
                default:
                    return false;
            }
        }else{
            return false;
        }
    }

}
