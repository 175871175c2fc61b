/*
 * Shows a native video ad inside a RelativeLayout and reports whether it could be prepared through
 * a NativeViewListener. The constructor inflates a layout looked up by resource name and hands the
 * URL to launchVastVideo, which points a VmaxNativeVastView at it and starts a countdown.
 * onPrepared, onError or the end of that countdown then decides success or failure. Clicks replay
 * the video, move it into or out of a full-screen PopupWindow, or open the ad's link. A Handler
 * refreshes the progress bar about once a second. pauseState carries the position from
 * handlePauseVideo to handleResumeVideo, and the trackingSuppressed and resumed flags decide which
 * VAST events fire.
 */
package com.dorvero.android.ads.nativeads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvero.android.ads.api.VmaxAdView;
import com.dorvero.android.ads.common.AdLoader;
import com.dorvero.android.ads.common.controller.AdRegistry;
import com.dorvero.android.ads.common.controller.VideoAdController;
import com.dorvero.android.ads.request.EventTracker;
import com.dorvero.android.ads.util.Utility;
import com.dorvero.android.ads.vast.VmaxNativeVastView;
import com.dorvero.android.ads.vast.VmaxVastTimeTracker;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;

/**
 * The same instance is registered as prepare, completion and error listener on the video view and
 * as click listener on the replay, full-screen and small-screen controls, so every callback shares
 * the fields below.
 */
public class VmaxNativeMediaView extends RelativeLayout implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener {
    ProgressBar progressBar;
    TextView timeText;
    FrameLayout fullscreenLayout;
    FrameLayout smallscreenLayout;
    /**
     * Playback progress on a 0–1000 scale, written by the handler and read by the progress bar
     * update it posts.
     */
    long playProgress = 0;
    int currentPosition = 0;
    /**
     * Read by the countdown's onFinish to tell a timeout from a prepare that already succeeded.
     */
    boolean prepared = false;
    /**
     * Set by onCompletion so that later resumes and the next prepare fire no tracking; the next
     * onPrepared clears it again.
     */
    private boolean trackingSuppressed = false;
    private boolean completed = false;
    /**
     * Once a resume has been tracked, a later onPrepared does not fire "start" a second time.
     */
    private boolean resumed = false;
    private boolean started = false;
    PopupWindow popupWindow;
    VideoAdController videoAd;
    /**
     * True while the video is shown in the popup; onClick uses it to choose between expanding and
     * handling a click on the video.
     */
    boolean expanded = false;
    /**
     * Set when the link is opened from the popup, so the dismiss that follows does not also report
     * a minimise.
     */
    boolean interacted = false;
    private String vastUrl;
    VmaxAdView adView;
    private VmaxVastTimeTracker vastTimeTracker;
    NativeViewListener listener;
    // State information
    private HashMap pauseState;
    /**
     * Set in onPrepared; handlePauseVideo and handleResumeVideo read and seek it directly.
     */
    private MediaPlayer mediaPlayer;
    private Context context;
    private ProgressBar loadingProgress;
    private TextView errorText;
    private FrameLayout progressLayout;
    private FrameLayout replayLayout;
    RelativeLayout mediaViewLayout;
    VmaxNativeVideoViewListener videoListener;
    StringBuilder timeBuilder;
    Formatter formatter;

    public VmaxNativeMediaView(Context context, String url, VmaxAdView adView,String adSpotId,NativeViewListener listener) {
        super(context);
        // Any exception during setup, including a context that is not an Activity, leaves the
        // view part-built and is reported to the listener as a failure.
        try {
            this.context = context;
            vastUrl = url;
            this.adView = adView;
            this.listener = listener;
            // The controller is looked up by ad spot id and cast, so the registry entry for
            // adSpotId must be a VideoAdController.
            videoAd = (VideoAdController) AdRegistry.getInstance().getControllers().get(adSpotId);
            pauseState = new HashMap();
            ((Activity) getContext()).getRequestedOrientation();
            // The layout and each child view are found by name through getIdentifier, so these
            // resources must exist under the context's package.
            mediaViewLayout = (RelativeLayout) ((LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE)).inflate(context.getResources().getIdentifier("vmax_native_mediaview_layout", "layout", context.getPackageName()), null);
            vastVideoView = (VmaxNativeVastView) mediaViewLayout.findViewById(getResources().getIdentifier("vv_vast_video", "id", context.getPackageName()));
            progressBar = (ProgressBar) mediaViewLayout.findViewById(getResources().getIdentifier("mediacontroller_progress", "id", context.getPackageName()));
            timeText = (TextView) mediaViewLayout.findViewById(getResources().getIdentifier("progressCount", "id", context.getPackageName()));
            progressLayout = (FrameLayout) mediaViewLayout.findViewById(getResources().getIdentifier("progressLayout", "id", context.getPackageName()));
            replayLayout = (FrameLayout) mediaViewLayout.findViewById(getResources().getIdentifier("replayLayout", "id", context.getPackageName()));
            fullscreenLayout = (FrameLayout) mediaViewLayout.findViewById(getResources().getIdentifier("fullscreenLayout", "id", context.getPackageName()));
            smallscreenLayout = (FrameLayout) mediaViewLayout.findViewById(getResources().getIdentifier("smallscreenLayout", "id", context.getPackageName()));
            timeBuilder = new StringBuilder();
            formatter = new Formatter(timeBuilder, Locale.getDefault());
            loadingProgress = ((ProgressBar) mediaViewLayout.findViewById(getResources().getIdentifier("pb_video_loading", "id", context.getPackageName())));
            errorText = (TextView) mediaViewLayout.findViewById(getResources().getIdentifier("video_errortext", "id", context.getPackageName()));
            // Prepare the video
            removeAllViews();
            addView(mediaViewLayout);
            // A null or empty URL never reaches the player; the error URLs are hit instead and the
            // listener is told the URL is missing.
            if (!TextUtils.isEmpty(vastUrl)) {
                launchVastVideo(vastUrl);
            } else {
                trackError();
                if (listener != null)
                    this.listener.onAttachFailed("Could not prepare Video. Video Url missing.");
            }
        } catch (Exception e) {
            if (listener != null)
                listener.onAttachFailed("Could not prepare Video");
        }
    }

    public void setVmaxNativeVideoViewListener(VmaxNativeVideoViewListener listener) {
        this.videoListener = listener;
    }

    VmaxNativeVastView vastVideoView;
    private CountDownTimer preparingTimer;

    /**
     * Playback is not started here. The view is only given the URI, and the countdown runs for
     * adView.getTimeOut() milliseconds, ticking once per second, while the player prepares.
     */
    private void launchVastVideo(String videoUrl) {
        try {
            if (vastVideoView != null) {
                vastVideoView.setOnPreparedListener(this);
                vastVideoView.setOnCompletionListener(this);
                vastVideoView.setOnErrorListener(this);
                replayLayout.setOnClickListener(this);
                fullscreenLayout.setOnClickListener(this);
                smallscreenLayout.setOnClickListener(this);
                Log.i("vmax", "launchVastVideo: " + videoUrl);
                vastVideoView.setVideoURI(Uri.parse(videoUrl.trim()));
                preparingTimer = new CountDownTimer(adView.getTimeOut(), 1000) {
                    public void onTick(long millisUntilFinished) {
                        Log.i("vmax",
                                "Video Preparing...");
                    }

                    // When the countdown ends before onPrepared has set prepared, the listener
                    // gets a failure and stopPlayback runs on a new thread rather than on the
                    // calling thread.
                    public void onFinish() {
                        Log.i("vmax", "Native Video Timed out ");
                        if (!prepared) {
                            try {
                                if (listener != null)
                                    listener.onAttachFailed("Could not prepare Video");
                                Thread stopThread = new Thread() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (vastVideoView != null) {
                                                vastVideoView.stopPlayback();
                                            }
                                        } catch (Exception e) {

                                        }
                                    }
                                };
                                stopThread.start();
                            } catch (Exception e) {

                            }
                        }
                    }

                }.start();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Clicks are matched in a fixed order: replay, then small screen, then any click while
     * collapsed expands, and only while expanded does a click on the video view open the link.
     */
    public void onClick(View view) {
        Log.i("vmax", "MediaView onclick");
        // Replay hides the replay control, shows the progress layout and restarts from position 0.
        if (view.getId() == getResources().getIdentifier("replayLayout", "id", context.getPackageName())) {
            replayLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            // A timeout of 0 queues no hide, so the progress bar is never auto-hidden during play.
            show(0);
            vastVideoView.seekTo(0);
            vastVideoView.start();
            return;
        }
        // Dismissing the popup hands control to its OnDismissListener, which restores the inline
        // view.
        if (view.getId() == getResources().getIdentifier("smallscreenLayout", "id", context.getPackageName())) {
            popupWindow.dismiss();
            return;
        }
        // Any click not matched above expands the view while collapsed, including a click on the
        // video or on the whole layout.
        if (!expanded) {
            videoAd.reportExpand();
            Log.i("vmax", "MediaView onclick expand");
            final VmaxNativeMediaView mediaView = this;
            try {
                // The popup is built around adView at full size and is focusable; its content is
                // replaced by mediaViewLayout further down.
                mediaView.popupWindow = new PopupWindow(mediaView.adView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, true);
                mediaView.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
                // On dismiss, the layout moves back into this view, the controls return to their
                // inline state and the video is muted again.
                mediaView.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    public void onDismiss() {
                        Log.i("vmax", "popup dismissed");
                        if (mediaViewLayout.getParent() != null) {
                            ((ViewGroup) mediaViewLayout.getParent()).removeView(mediaViewLayout);
                        }
                        // Skipped when the dismiss came from a link click, since that path reports
                        // didVideoInteracted instead.
                        if (mediaView.videoListener != null && !mediaView.interacted) {
                            mediaView.videoListener.onVideoMinimized();
                        }
                        mediaView.videoAd.reportCollapse();
                        mediaView.addView(mediaView.mediaViewLayout);
                        mediaView.mediaViewLayout.requestFocus();
                        mediaView.expanded = false;
                        mediaView.vastVideoView.setFullScreen(false);
                        mediaView.smallscreenLayout.setVisibility(View.GONE);
                        if (mediaView.vastVideoView != null) {
                            mediaView.vastVideoView.setVisibility(VISIBLE);
                        }
                        mediaView.fullscreenLayout.setVisibility(View.VISIBLE);
                        mediaView.vastVideoView.setVolume(0.0f);
                    }
                });
                if (mediaView.videoListener != null)
                    mediaView.videoListener.onVideoMaximised();
                // A View can have only one parent, so the layout is detached from this view before
                // it becomes the popup's content.
                if (mediaViewLayout.getParent() != null) {
                    ((ViewGroup) mediaViewLayout.getParent()).removeView(mediaViewLayout);
                }
                mediaView.smallscreenLayout.setVisibility(View.VISIBLE);
                interacted = false;
                mediaView.fullscreenLayout.setVisibility(View.GONE);
                mediaView.popupWindow.setContentView(mediaView.mediaViewLayout);
                expanded = true;
                mediaView.vastVideoView.setFullScreen(true);
                // Sound is on only while full screen; it is muted on prepare and again on dismiss.
                mediaView.vastVideoView.setVolume(1.0f);
                try {
                    // The popup is shown only if the ad view's activity is still alive.
                    // isDestroyed exists only from API 17, so on older versions only isFinishing
                    // is checked.
                    WeakReference<Activity> activityRef = new WeakReference<Activity>((Activity) adView.context);
                    boolean isTargetActivityFinished = false;
                    if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.JELLY_BEAN_MR1){
                        isTargetActivityFinished = activityRef.get().isDestroyed();
                    }

                    Log.i("vmax","WeakReference Activity isTargetActivityFinished: "+isTargetActivityFinished);
                    if (activityRef.get() != null && !activityRef.get().isFinishing() && !isTargetActivityFinished) {
                        Log.i("vmax","WeakReference Activity.");
                        // Showing is posted with a 100 ms delay, and a failure to show is only
                        // logged.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    popupWindow.showAtLocation(adView,
                                            Gravity.CENTER, 0, 0);
                                } catch (Exception e) {
                                    Log.i(
                                            "vmax",
                                            "WeakReference icon Popup showAtLocation ."+e.getMessage());
                                }
                            }
                        },100);
                    }else{
                        Log.i("vmax","Cannot show icon PopUp on finish of Activity.");
                    }
                }catch (Exception ex){
                    Log.i("vmax","WeakReference icon: "+ex.getMessage());
                }
                return;
            } catch (Exception e) {
                return;
            }
        }
        // This branch runs only while expanded, so popupWindow already exists when it is dismissed
        // below.
        if (view.getId() == getResources().getIdentifier("vv_vast_video", "id", context.getPackageName())) {
            EventTracker trac = new EventTracker();
            try {
                trac.trackClick(videoAd.getTrackingUrls());
            } catch (Exception e) {
            }
            String ctaUrl = adView.getNativeAd().getLink();
            // The link opens only if it is non-empty, a browser is available and the URL can be
            // opened; otherwise the click is tracked but nothing else happens.
            if (!TextUtils.isEmpty(ctaUrl) && AdLoader.canOpenBrowser(this.context) && AdLoader.canOpenUrl(this.context, ctaUrl)) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(ctaUrl));
                this.context.startActivity(intent);
                this.videoAd.reportInteraction();
                videoAd.reportLeaveApp();
                // The interacted flag and the popup dismiss happen only when a video listener is
                // set; without one the popup stays open after the link opens.
                if (this.videoListener != null) {
                    interacted = true;
                    popupWindow.dismiss();
                    this.videoListener.didVideoInteracted();
                }
            }
        }
    }

    /**
     * Hides every control, records where to resume, pauses the view, and tears down its surface by
     * calling onSurfaceTextureDestroyed directly.
     */
    public void handlePauseVideo() {
        try {
            Log.e("vmax", "handlePauseVideo ");
            fullscreenLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            replayLayout.setVisibility(View.GONE);
            int pausePos = 0;
            // If the player is not set or not playing, the saved position is 0, so resume restarts
            // from the beginning; both branches mark the video as paused.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                pausePos = mediaPlayer.getCurrentPosition();
                pauseState.put("video_paused_position", Integer.valueOf(pausePos));
                pauseState.put("do_video_paused", Boolean.valueOf(true));
            } else {
                pauseState.put("video_paused_position", Integer.valueOf(0));
                pauseState.put("do_video_paused", Boolean.valueOf(true));
            }
            Log.i("vmax", "handlePauseVideo pausePos: " + pausePos);
            if (vastVideoView.isPlaying()) {
                vastVideoView.pause();
                try {
                    trackEvent("pause");
                } catch (Exception e) {
                }
            }
            if (vastVideoView != null) {
                vastVideoView.setVisibility(INVISIBLE);
                vastVideoView.onSurfaceTextureDestroyed(vastVideoView.surfaceTexture);
            }
        } catch (Exception e) {
            // On any failure the controls are hidden and the error text is shown in place of the
            // video.
            fullscreenLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            replayLayout.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.GONE);
            errorText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A resume event is tracked only before the first completion; after that, trackingSuppressed
     * blocks it.
     */
    public void handleResumeVideo() {
        try {
            Log.i("vmax", "handleResumeVideo");
            if (!trackingSuppressed) {
                trackEvent("resume");
                resumed = true;
            }
            mediaViewLayout.setOnClickListener(this);
            if (vastVideoView != null) {
                vastVideoView.setVisibility(View.VISIBLE);
            }
            boolean doPausedVideo = false;
            // Without an earlier handlePauseVideo there is no saved state, so only the listener
            // and visibility are restored and playback is not restarted.
            if (pauseState.containsKey("do_video_paused")) {
                doPausedVideo = ((Boolean) pauseState.get("do_video_paused")).booleanValue();
            }
            if (doPausedVideo) {
                int pausePos = ((Integer) pauseState.get("video_paused_position")).intValue();
                // The flag is cleared before seeking, so a second resume without a new pause does
                // not seek again.
                pauseState.put("do_video_paused", Boolean.valueOf(false));
                Log.i("vmax", "onPrepared handleResumeVideo pausePos: " + pausePos);
                mediaPlayer.seekTo(pausePos);
                mediaPlayer.start();
                // The full-screen control belongs to the inline view only, so it stays hidden
                // while the popup is open.
                if (expanded == false) {
                    fullscreenLayout.setVisibility(View.VISIBLE);
                }
                progressLayout.setVisibility(View.VISIBLE);
                show(0);
            }
        } catch (Exception e) {
        }
    }

    public void startVideo() {
        Log.i("vmax", "startVideo");
        vastVideoView.start();
        progressLayout.setVisibility(View.VISIBLE);
        show(0);
    }


    /**
     * Marks the player as prepared, stops the countdown, reports success, and starts the video
     * muted with click handling and time tracking.
     */
    public void onPrepared(MediaPlayer mp) {
        try {
            Log.i("vmax", "onPrepared vast view");
            prepared = true;
            mediaPlayer = mp;
            try {
                if (preparingTimer != null) {
                    // prepared is already true here, so calling onFinish directly only logs;
                    // cancel is what stops the countdown from firing again.
                    preparingTimer.onFinish();
                    preparingTimer.cancel();
                    preparingTimer = null;
                }
            } catch (Exception e) {
            }
            if (listener != null)
                this.listener.onAttachSuccess(null);
            vastVideoView.setVolume(0.0f);
            fullscreenLayout.setVisibility(View.VISIBLE);
            vastVideoView.setOnClickListener(this);
            mediaViewLayout.setOnClickListener(this);
            // A prepare that follows a completion skips the time tracker and the start event once,
            // then clears the flag so later prepares track again.
            if (!trackingSuppressed) {
                // Start listening for updates to time
                if (this.vastTimeTracker != null) {
                    // Any earlier tracker is cancelled first, so only one time tracker runs at a
                    // time.
                    this.vastTimeTracker.cancel(true);
                }
                this.vastTimeTracker = new VmaxVastTimeTracker();
                if (!resumed) {
                    trackEvent("start");
                }
                vastTimeTracker.execute(this.vastVideoView, this.videoAd);
            } else {
                trackingSuppressed = false;
            }
            loadingProgress.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * The event name selects the tracking URLs from the controller; for example "pause" hits only
     * the pause URLs.
     */
    private void trackEvent(String event) {
        EventTracker trac = new EventTracker();
        try {
            trac.trackEvent(this.videoAd.getUrls(event));
            // Besides the event URLs, "start" also fires the start tracker with the impression URLs.
            // All tracking failures are ignored.
            if (event.equals("start")) {
                trac.trackStart(this.videoAd.getImpressionUrls());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Unlike trackEvent, this has no catch, so an exception here reaches the caller.
     */
    private void trackError() {
        EventTracker trac = new EventTracker();
        // Errors are reported to the error URLs, and only when an ad response exists.
        if (videoAd.getAdResponse() != null) {
            trac.trackError(videoAd.getErrorUrls());
        }
    }

    /**
     * The complete event and the view report fire only on the first completion, and only if the
     * controller was not marked skipped.
     */
    public void onCompletion(MediaPlayer mp) {
        try {
            if (!trackingSuppressed) {
                if (!videoAd.isSkipped()) {
                    trackEvent("complete");
                    videoAd.reportVideoView(true, mp.getCurrentPosition(), mp.getDuration());
                    Log.d("vmax", "VIDEO COMPLETED NOTIFIED ");
                }
            }
            // After the first completion, both trackingSuppressed and the controller's skipped
            // flag are true, so a replay that completes again fires no complete event.
            trackingSuppressed = true;
            completed = true;
            videoAd.setSkipped(completed);
            replayLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
        }
    }

    /**
     * Message 2 shows the bar and starts the refresh loop. A nonzero timeout drops any pending
     * hide and queues message 1 after that many milliseconds; for example, show(3000) hides the
     * bar 3 s later.
     */
    public void show(int timeout) {
        handler.sendEmptyMessage(2);
        Message msg = handler.obtainMessage(1);
        if (timeout != 0) {
            handler.removeMessages(1);
            handler.sendMessageDelayed(msg, timeout);
        }
    }

    private Handler handler = new Handler() {
        public final void handleMessage(Message msg) {
            int pos;
            // Message 1 hides the progress bar. Message 2 shows it, refreshes progress and
            // remaining time, and reschedules itself while the video plays.
            switch (msg.what) {
                case 1:
                    progressBar.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    progressBar.setVisibility(View.VISIBLE);
                    pos = 0;
                    if (vastVideoView != null) {
                        currentPosition = vastVideoView.getCurrentPosition();
                        final int duration = vastVideoView.getDuration();
                        if (progressBar != null && duration > 0) {
                            // The position is cast to long before multiplying so 1000 × position
                            // cannot overflow int; for example, 15000 ms of 60000 ms gives 250.
                            playProgress = 1000 * ((long) currentPosition) / duration;
                            progressBar.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setProgress((int) playProgress);
                                }
                            });
                            timeText.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The text shows time remaining, for example 60000 − 15000 =
                                    // 45000 ms, formatted through the shared builder and
                                    // formatter.
                                    timeText.setText(Utility.stringForTime(duration - currentPosition, timeBuilder, formatter));
                                }
                            });

                        }
                        pos = currentPosition;
                    }
                    if (null != vastVideoView) {
                        try {
                            if (vastVideoView.isPlaying()) {
                                msg = obtainMessage(2);
                                // The next refresh is aligned to the next whole second; at 15300
                                // ms the delay is 1000 − 300 = 700 ms. The loop stops once the
                                // video is no longer playing.
                                sendMessageDelayed(msg, 1000 - (pos % 1000));
                                break;
                            }
                        } catch (Exception e) {
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The countdown is cancelled first so a timeout failure is not reported on top of this one.
     * Returning true marks the error as handled, so MediaPlayer does not go on to call
     * onCompletion.
     */
    public boolean onError(MediaPlayer mp, int what, int extra) {
        try {
            if (preparingTimer != null) {
                preparingTimer.cancel();
                preparingTimer = null;
            }
        } catch (Exception e) {
        }
        vastVideoView.setVisibility(View.INVISIBLE);
        replayLayout.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        errorText.setVisibility(View.VISIBLE);
        fullscreenLayout.setVisibility(View.GONE);
        if (listener != null)
            this.listener.onAttachFailed("Error occured in video");
        Log.i("vmax", "onError what: " + what + " onError extra: " + extra);
        trackError();
        return true;
    }

    /**
     * Callbacks for the host: entering and leaving full screen, and a click that opened the ad's
     * link.
     */
    public interface VmaxNativeVideoViewListener {
        void onVideoMaximised();

        void onVideoMinimized();

        void didVideoInteracted();
    }

}
