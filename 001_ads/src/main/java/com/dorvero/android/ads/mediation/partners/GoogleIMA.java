/*
 * Loads and plays a video ad from an ad tag URL. loadAd takes the player and container from
 * localExtras, or else inflates a built-in layout into the activity and finds them there. It then
 * reads the tag URL from serverExtras, makes sure the container holds a spinner, and builds a
 * VMAXVideoPlayerController that starts playing. showAd, onPause, onResume, onDestroy and
 * onInvalidate forward to that controller and do nothing while it is null. Every failure in
 * loadAd, including any exception, is reported as onAdFailed(0).
 */
package com.dorvero.android.ads.mediation.partners;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.Map;

public class GoogleIMA extends VmaxCustomAd {

    public boolean LOGS_ENABLED = true;
    private VMAXVideoPlayerController playerController;
    private String adTagUrl = null;
    private VMAXVideoPlayer videoPlayer = null;
    private ViewGroup videoContainer = null;
    /**
     * True only when the built-in layout was inflated; the controller receives it as
     * isCustomPlayer.
     */
    private boolean customPlayer;
    private String contentVideoUrl = null;
    private ProgressBar progressBar = null;
    private Activity activity;

    @Override
    public void loadAd(Context context, final VmaxCustomAdListener listener, Map<String, Object> localExtras, Map<String, Object> serverExtras) {
        try {
            Log.i("vmax", "loadAd Google IMA");
            // The context must be an Activity; any other context makes this cast throw, and the
            // catch reports onAdFailed(0).
            activity = (Activity) context;
            if (localExtras != null) {
                Log.i("vmax", "localExtras != null");
                if (localExtras.containsKey("videoContainer")) {
                    videoContainer = (ViewGroup) localExtras.get("videoContainer");
                    customPlayer = false;
                }
                if (localExtras.containsKey("videoPlayer")) {
                    videoPlayer = (VMAXVideoPlayer) localExtras.get("videoPlayer");
                }
                if (localExtras.containsKey("videocontenturl")) {
                    contentVideoUrl = localExtras.get("videocontenturl").toString();
                }
                Log.d("vmax", "container=" + videoContainer + " player=" + videoPlayer);

                // A container or player passed alone fails the load; only both or neither are
                // accepted. Neither falls through to the built-in layout below.
                if (videoContainer == null && videoPlayer != null) {
                    listener.onAdFailed(0);
                    return;
                } else if (videoContainer != null && videoPlayer == null) {
                    listener.onAdFailed(0);
                    return;
                }
            }

            if (videoContainer == null && videoPlayer == null) {

                customPlayer = true;
                // Replaces the activity's whole content view. The layout and the view ids are
                // resolved by resource name at runtime, so the host app must include resources
                // with these names.
                activity.setContentView(context.getResources().getIdentifier("vmax_fragment_video", "layout",
                        context.getPackageName()));

                int vmax_sampleVideoPlayer = context.getResources().getIdentifier("vmax_sampleVideoPlayer", "id",
                        context.getPackageName());
                int vmax_videoPlayerWithAdPlayback = context.getResources().getIdentifier("vmax_videoPlayerWithAdPlayback",
                        "id", context.getPackageName());
                int vmax_progressBar = context.getResources().getIdentifier("vmax_progressBar", "id",
                        context.getPackageName());
                videoPlayer = (VMAXVideoPlayer) activity.findViewById(vmax_sampleVideoPlayer);
                videoContainer = (ViewGroup) activity.findViewById(vmax_videoPlayerWithAdPlayback);
                progressBar = (ProgressBar) activity.findViewById(vmax_progressBar);

            }
            // The ad tag URL is required. A key that is present but maps to null throws in
            // toString, which the catch turns into a failure.
            if (serverExtras == null) {
                listener.onAdFailed(0);
                return;
            } else {
                if (serverExtras.containsKey("ad_tag_url")) {
                    adTagUrl = serverExtras.get("ad_tag_url").toString().trim();
                } else {
                    listener.onAdFailed(0);
                    return;
                }
            }

            // This runs only when the container holds no progress bar yet. A hidden 100x100 px
            // spinner is centred in the container. A null container throws and fails the load.
            if (progressBar == null || progressBar.getParent() != videoContainer) {
                progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
                progressBar.setIndeterminate(true);
                progressBar.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                videoContainer.addView(progressBar, params);

            }
            // The content URL, the flags and the tag URL are set before play(), so play runs with
            // them in place.
            playerController = new VMAXVideoPlayerController(context, videoPlayer, videoContainer, listener, progressBar);
            playerController.setContentVideo(contentVideoUrl);
            playerController.isVmaxVastAD = false;
            Log.i("vmax", "loadAd Google IMA 1");
            playerController.mDefaultAdTagUrl = adTagUrl;
            playerController.isCustomPlayer = customPlayer;
            playerController.play();


        } catch (Exception e) {
            // Exceptions use the same code 0 as the validation failures above, so a listener
            // cannot tell them apart.
            listener.onAdFailed(0);


        }
    }


    @Override
    public void showAd() {
        if (playerController != null) {
            playerController.showAds();
        }

    }

    @Override
    public void onInvalidate() {
        // Clearing the reference after destroy makes every later forwarded call a no-op until
        // loadAd runs again.
        if (playerController != null) {
            playerController.destroy();
            playerController = null;
        }
    }


    public void onPause() {
        if (playerController != null) {
            playerController.pause();
        }

    }

    public void onResume() {
        if (playerController != null) {
            playerController.resume();
        }

    }

    /**
     * Back presses are ignored and not passed to the controller.
     */
    public void onBackPressed() {
    }

    public void onDestroy() {
        // Unlike onInvalidate, this keeps the reference, so a later onInvalidate calls destroy on
        // the same controller again.
        if (playerController != null) {
            playerController.destroy();
        }
    }


}
