/*
 * Plays a video ad full screen, optionally drawn inside a decorative frame image, for the
 * controller registered in AdRegistry under the ad spot id passed in the launch extras. onCreate
 * reads the extras, looks up the views by resource name and wires the listeners. onResume either
 * starts playback through launchVideo or, after a pause, shows a resume or replay button.
 * onPrepared then arms the close countdown, fires start tracking and starts the progress task, and
 * onCompletion unlocks closing and offers replay. Pause state is kept in the extras bundle under
 * do_video_paused, video_paused_position and video_play_completed. Most closing paths end in
 * releaseAdSpot, which removes the controller from the registry.
 */
package com.dorvero.android.ads.vast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvero.android.ads.common.AdLoader;
import com.dorvero.android.ads.common.controller.AdRegistry;
import com.dorvero.android.ads.common.controller.VideoAdController;
import com.dorvero.android.ads.request.EventTracker;
import com.dorvero.android.ads.reward.RewardVideo;
import com.dorvero.android.ads.reward.RewardVideoDelegate;
import com.dorvero.android.ads.util.Utility;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

/**
 * One instance serves as the listener for player completion, error and prepare events, for clicks
 * on the close and replay buttons, and for touches on the video, so all of these callbacks share
 * the flags below.
 */
public class VastBillBoardFrameActivity extends Activity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnTouchListener {


    private ProgressBar loadingProgress;
    private ImageView replayButton;
    ProgressBar seekProgress;

    /**
     * Background task given the video view and controller; onPrepared replaces it, and onPause and
     * releaseAdSpot cancel it.
     */
    private VastVideoViewFrameProgressTask progressTask;
    /**
     * Controller found in AdRegistry in onCreate; every tracking URL, error report and view report
     * goes through it.
     */
    VideoAdController ad;

    TextView progressText;
    private FrameLayout progressLayout;

    /**
     * Reused buffer and formatter for the remaining-time text, so each seek-bar refresh does not
     * allocate new ones.
     */
    StringBuilder formatBuilder;
    Formatter formatter;
    /**
     * Progress in parts per thousand of the duration, as handed to the seek bar.
     */
    long progressValue = 0;
    /**
     * Last position in milliseconds read by updateProgress, used for the remaining-time text.
     */
    int currentPosition = 0;

    /**
     * The interrupt popup path in onBackPressed runs only while both the reward video and the
     * reward header are non-null.
     */
    RewardVideo rewardVideo = null;
    String rewardHeader = null;

    FrameLayout skipLayout;
    ImageView soundButton;
    boolean muted = false;
    /**
     * True from completion until the next prepare or replay; while false, closing reports a
     * partial view with the current position.
     */
    private boolean playCompleted = false;
    /**
     * Unlike playCompleted this is never reset, and it is passed to the controller as the skipped
     * flag.
     */
    boolean videoEnded = false;
    /**
     * While true, onBackPressed closes nothing; it is set in onPrepared and cleared when the
     * countdown ends, on completion or on error.
     */
    boolean closeLocked = false;
    /**
     * Set by onBackPressed so the pause that follows a close does not fire pause tracking.
     */
    private boolean finishing;
    TextView skipText;
    ImageView closeButton;
    VastVideoViewFrame videoView;

    /**
     * Seconds before the close button appears, read from the close_delay extra.
     */
    int closeDelay;

    private Bundle extras;
    private CountDownTimer skipTimer;
    /**
     * Set when resume tracking fires, so onPrepared does not also fire start for the same session.
     */
    private boolean startSent = false;
    private String adSpotId;
    private boolean frameMode = false;
    /**
     * Set by a replay click so a later completion does not fire complete tracking or a second full
     * view report.
     */
    private boolean replaying = false;
    private int screenOrientation = 0;
    /**
     * Margin on each side of the framed video, 35 dp on narrow screens and 50 dp otherwise.
     */
    private int frameMarginDp = 0;
    /**
     * Video size saved in frame mode by onPrepared, so a replay can lay out the frame again
     * without a player.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;
    /**
     * Width in pixels used for frame layout and close icon choice; onCreate swaps it with the
     * height in landscape.
     */
    int screenWidth = 0;
    private DisplayMetrics metrics = null;
    ImageView frameImage;
    /**
     * Size of the frame bitmap, set by scaleFrameImage and then used as the frame view's layout
     * size.
     */
    private int frameWidth = 0;
    private int frameHeight = 0;
    private boolean prepared = false;
    /**
     * Set on each onResume; onPrepared and onClick read and clear it to decide whether to show
     * controls.
     */
    private boolean resumed = false;
    /**
     * True until the first onPrepared call; later prepares may keep the controls hidden after a
     * resume.
     */
    private boolean firstPrepare = true;
    /**
     * Frame and close-icon choices default to true and can each be turned off by a launch extra.
     */
    boolean portraitFrame = true;
    boolean landscapeFrame = true;
    boolean closeFrame = true;
    boolean closeSmallFrame = true;

    // what == 1 hides the seek bar, what == 2 shows it and refreshes it once per second while playing
    private Handler uiHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    seekProgress.setVisibility(View.INVISIBLE);
                    break;

                case 2:
                    seekProgress.setVisibility(View.VISIBLE);
                    // Refreshes the bar and text and returns the current position, which sets the
                    // next refresh time.
                    int pos = updateProgress();
                    if (null == videoView) {
                        return;
                    }
                    if ((videoView != null && videoView.isPlaying())) {
                        msg = obtainMessage(2);
                        // The delay lands the next refresh on the next whole second; at 2,350 ms
                        // the delay is 650 ms, so the next update comes at 3,000 ms.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));

                    }
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These window flags let the ad show over the lock screen, turn the screen on and keep it
        // on during playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // From KitKat on, the status and navigation bars are hidden for a full-screen video.
        if (Utility.isKitkatandAbove()) {
            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        extras = getIntent().getExtras();

        // The controller must already be registered under this id; releaseAdSpot removes it again
        // when the ad closes.
        adSpotId = extras.getString("adSpotId");
        ad = (VideoAdController) AdRegistry.getInstance().getControllers().get(adSpotId);

        closeDelay = 0;
        screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        if (extras != null) {
            if (extras.containsKey("video_reward_amount")) {
                long reward = extras.getLong("video_reward_amount");
            }
            if (extras.containsKey("video_reward_header")) {
                rewardHeader = extras.getString("video_reward_header");
            }
            closeDelay = extras.getInt("close_delay");
            // A requested orientation is applied only when one is given; otherwise the activity
            // follows the device.
            screenOrientation = extras.getInt("screen_orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            final int preOrientation =
                    extras.getInt("previous_orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                this.setRequestedOrientation(screenOrientation);
            }
            if (extras.containsKey("video_frame")) {
                frameMode = extras.getBoolean("video_frame");
            }
            if (extras.containsKey("video_port_frame")) {
                portraitFrame = extras.getBoolean("video_port_frame");
            }
            if (extras.containsKey("video_land_frame")) {
                landscapeFrame = extras.getBoolean("video_land_frame");
            }
            if (extras.containsKey("video_close_frame")) {
                closeFrame = extras.getBoolean("video_close_frame");
            }
            if (extras.containsKey("video_close_small_frame")) {
                closeSmallFrame = extras.getBoolean("video_close_small_frame");
            }
        }
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        // Makes screenWidth the shorter side in landscape; a 1920x1080 landscape display gives a
        // screenWidth of 1080 and a screenHeight of 1920. A requested landscape orientation swaps
        // them too, because the current configuration may still be portrait.
        if ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                && (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)) {
            screenWidth = metrics.heightPixels;
            screenHeight = metrics.widthPixels;
        } else if ((screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                && (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)) {
            screenWidth = metrics.heightPixels;
            screenHeight = metrics.widthPixels;
        }

        if (frameMode) {
            // Layouts, ids and drawables are looked up by name with getIdentifier, so they must
            // exist in the host app's package.
            setContentView(getResources().getIdentifier("vmax_vast_bilboard_layout_frame", "layout", this.getPackageName()));
        }

        // Gives the controller this activity; a reward video, if the controller has one, turns on
        // the interrupt handling in onBackPressed.
        ad.setActivity(this);
        if (ad.getRewardVideo() != null) {
            rewardVideo = ad.getRewardVideo();
        }

        if (frameMode) {
            videoView = (VastVideoViewFrame) findViewById(getResources().getIdentifier("vv_vast_video", "id", getPackageName()));
        }
        replayButton = (ImageView) findViewById(getResources().getIdentifier("iv_replay_video", "id", getPackageName()));
        seekProgress = (ProgressBar) findViewById(getResources().getIdentifier("mediacontroller_progress", "id", getPackageName()));
        progressText = (TextView) findViewById(getResources().getIdentifier("progressCount", "id", getPackageName()));
        progressLayout = (FrameLayout) findViewById(getResources().getIdentifier("progressLayout", "id", getPackageName()));
        formatBuilder = new StringBuilder();
        // The formatter writes into formatBuilder, which Utility.stringForTime receives along with
        // it.
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        soundButton = (ImageView) findViewById(getResources().getIdentifier("iv_sound_button", "id", getPackageName()));
        // Toggles volume between 0 and 1, switches the icon and fires mute or unmute tracking; the
        // muted flag keeps the state between taps.
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!muted) {
                    soundButton.setImageResource(getResources().getIdentifier("vmax_mute", "drawable", getPackageName()));

                    videoView.setVolume(0f);
                    muted = true;
                    trackEvent("mute");
                    Log.e("vmax", "MUTE EVENT FIRED");
                } else {
                    soundButton.setImageResource(getResources().getIdentifier("vmax_unmute", "drawable", getPackageName()));

                    videoView.setVolume(1f);
                    trackEvent("unmute");
                    Log.e("vmax", "UNMUTE EVENT FIRED");
                    muted = false;
                }
            }
        });

        videoView.setVisibility(View.VISIBLE);
        loadingProgress = (ProgressBar) findViewById(getResources().getIdentifier("pb_video_loading", "id", getPackageName()));
        if (frameMode) {
            frameImage = (ImageView) findViewById(getResources().getIdentifier("iv_frame", "id", getPackageName()));

            // Posted so the image is set once the view is attached; the landscape frame wins when
            // both frames are enabled, and with both off the layout's own image stays.
            frameImage.post(new Runnable() {
                public void run() {
                    if (landscapeFrame) {
                        frameImage.setImageResource(
                                getResources().getIdentifier("vmax_frame_land", "drawable", getPackageName()));
                    } else if (portraitFrame) {
                        frameImage.setImageResource(
                                getResources().getIdentifier("vmax_frame_port", "drawable", getPackageName()));
                    }
                }
            });
        }

        // Prepare, completion and error callbacks all come back to this activity.
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        replayButton.setOnClickListener(this);

    }

    public boolean isTablet(Context context) {
        // True for screen size classes of large and above, which includes xlarge.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private void launchVideo() {
        // Without a URL the ad cannot play. The error is reported, error URLs are fired
        // through reportFailure when a response exists, and the activity closes.
        if (TextUtils.isEmpty(extras.getString("video_url"))) {
            ad.reportVideoError();
            ad.cancelAd();
            reportFailure();
            releaseAdSpot();
            finish();

            return;
        }
        String url = extras.getString("video_url");
        Log.e("Billboard", url);
        // Once onPause has written the do_video_paused key, the URI is not set again, so the
        // loaded video is kept for resuming.
        if (!extras.containsKey("do_video_paused")) {
            Log.e("vmax", "launchVastVideo load uri: " + url);
            videoView.setVideoURI(Uri.parse(url.trim()));
        }
        // After the first prepare, the player is ready, so the loading spinner is hidden right
        // away.
        if (prepared) {
            loadingProgress.setVisibility(View.GONE);
        }
        Log.d("VIDEO", url);
        Log.d("vmax", "VideoPaused: " + extras.getBoolean("do_video_paused"));
        // Resuming a pause fires resume tracking unless the video already finished, marks start as
        // sent and clears the flag so this runs once. It then seeks back to the saved second.
        if (extras.getBoolean("do_video_paused")) {
            int position = extras.getInt("video_paused_position");
            if (playCompleted == false) {
                trackEvent("resume");
                startSent = true;
            }
            extras.putBoolean("do_video_paused", false);
            videoView.seekTo(position);
        }
        videoView.start();
    }

    /**
     * Cancels the progress task, resets the controller and unregisters it, so this ad spot id no
     * longer resolves in AdRegistry after the ad closes.
     */
    final void releaseAdSpot() {
        if (progressTask != null) {
            progressTask.cancel(true);
        }
        progressTask = null;
        ad.reset();
        AdRegistry.getInstance().getControllers().remove(adSpotId);
    }

    public void onClick(View view) {
        // Ids are compared against resources resolved by name, so the close button takes the same
        // path as a back press.
        if (view.getId() == getResources().getIdentifier("iv_close_button", "id", getPackageName())) {
            soundButton.setVisibility(View.INVISIBLE);
            onBackPressed();
        } else if (view.getId() == getResources().getIdentifier("iv_replay_video", "id", getPackageName())) {
            // Frame layout is redone only when onPrepared has already stored a nonzero video size.
            if (frameMode && (videoWidth != 0) && (videoHeight != 0)) {
                handlePositionOfFrame(videoWidth, videoHeight);
            }
            replayButton.setVisibility(View.GONE);
            replayButton.setImageDrawable(getResources().getDrawable(
                    getResources().getIdentifier("vmax_replay", "drawable", getPackageName())));
            soundButton.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
            videoView.setBackgroundColor(Color.TRANSPARENT);

            // Shows the seek bar and schedules its hide after 36,000,000 ms, ten hours, so it
            // stays visible for the whole video.
            show(60 * 1000 * 10 * 60);
            // A pause that happened mid-video resumes from the saved position through launchVideo.
            // Otherwise the video restarts from zero with replaying set, so a second completion is
            // not tracked.
            if (extras.getBoolean("do_video_paused") && !extras.getBoolean("video_play_completed")) {
                resumed = false;
                launchVideo();
            } else {
                if ((resumed == true)) {
                    resumed = false;
                } else {
                    videoView.setBackgroundColor(Color.TRANSPARENT);
                }
                if (playCompleted) {
                    playCompleted = false;
                }
                replaying = true;
                videoView.seekTo(0);
                videoView.start();
            }

        }
    }

    /**
     * Before closing, a video that did not finish is reported as a partial view with the player's
     * position and duration; any exception there is ignored so finishing still goes ahead.
     */
    public void finish() {
        Log.i("vmax", "finish Vast Ad");
        try {
            if (playCompleted == false && mediaPlayer != null)
                ad.reportVideoView(false, mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());

        } catch (Exception e) {
        }
        super.finish();
    }

    protected void onPause() {
        // In frame mode the video is re-centred at its natural size with a black background while
        // hidden.
        if (frameMode && videoView != null) {
            videoView.post(new Runnable() {
                public void run() {
                    FrameLayout.LayoutParams rl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    rl.gravity = Gravity.CENTER;
                    videoView.setLayoutParams(rl);
                    videoView.setBackgroundColor(Color.BLACK);
                }
            });
        }
        if (videoView != null) {

            if (skipTimer != null) {
                skipTimer.cancel();
            }
            soundButton.setVisibility(View.INVISIBLE);

            progressLayout.setVisibility(View.INVISIBLE);

            // The position is rounded down to a whole second; 12,345 ms is stored as 12,000.
            // Together with do_video_paused, this makes onResume show a resume button instead of
            // starting over.
            int value = videoView.getCurrentPosition();
            value = value - (value % 1000);
            extras.putInt("video_paused_position", value);
            extras.putBoolean("do_video_paused", true);
            if (progressTask != null) {
                progressTask.cancel(true);
                // The completion state is saved only when a progress task exists, which is once
                // onPrepared has run.
                extras.putBoolean("video_play_completed", playCompleted);
            }
            if (videoView.isPlaying()) {
                videoView.pause();
                try {
                    // Pause tracking is skipped once a back press has started closing.
                    if (finishing == false) {
                        trackEvent("pause");
                    }
                } catch (Exception e) {
                }
            }
        }
        super.onPause();
    }

    public void onBackPressed() {
        try {
            // While closeLocked is true, the press closes nothing.
            if (closeLocked == false) {

                // With a reward pending, the delegate decides whether to ask first. If it does,
                // the video pauses and a dialog opens, and the activity stays. If not, the ad
                // closes as in the plain path and the delegate is told the video was interrupted.
                if ((rewardVideo != null) && (rewardHeader != null) && (videoEnded == false)) {
                    RewardVideoDelegate rewardVideoDelegate = rewardVideo.getDelegate();
                    String interruptPopupTitle = rewardVideoDelegate.interruptTitle;
                    String interruptPopupMessage = rewardVideoDelegate.interruptMessage;
                    boolean showInterruptPopup = rewardVideoDelegate.handleAdInterruptedPopup(interruptPopupMessage,
                            interruptPopupTitle);
                    if (showInterruptPopup) {
                        Log.i("vmax", "show interrupted popup");
                        onPause();
                        rewardVideo.getDelegate()
                                .onRewardVideoInterrupted("Alert: Video interrupted.You may loose reward.");
                        handleShowInterruptPopup();
                    } else {
                        trackEvent("close");
                        ad.dismissPopup();
                        ad.cancelAd();
                        if (playCompleted == false && mediaPlayer != null)
                            ad.reportVideoView(false, mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                        releaseAdSpot();
                        rewardVideo.getDelegate()
                                .onRewardVideoInterrupted("Alert: Video interrupted.You may loose reward.");
                        super.onBackPressed();
                    }
                } else {
                    // Plain close: fire close tracking, dismiss the controller's popup, cancel the
                    // ad, report a partial view if unfinished, unregister the spot, then let the
                    // activity finish.
                    trackEvent("close");
                    ad.dismissPopup();
                    ad.cancelAd();
                    if (playCompleted == false && mediaPlayer != null)
                        ad.reportVideoView(false, mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                    releaseAdSpot();
                    super.onBackPressed();
                }
            }
            // This also runs when closing was locked, which still turns off later pause tracking;
            // any exception in the close path is swallowed.
            this.finishing = true;
        } catch (Exception e) {
        }

    }

    /**
     * Builds a dialog that cannot be cancelled, with the delegate's interrupt title and message,
     * and the wallet icon or the system alert icon. Resume calls onResume directly to bring back
     * the paused state. Skip clears the reward fields, so the onBackPressed that follows takes the
     * plain close path.
     */
    private void handleShowInterruptPopup() {
        try {
            Log.i("vmax", "handleShowOtherPopup");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(RewardVideoDelegate.interruptTitle);
            if (rewardVideo != null) {
                if (rewardVideo.getWalletElement().iconid != 0) {
                    builder.setIcon(rewardVideo.getWalletElement().iconid);
                } else {
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                }
                builder.setMessage(RewardVideoDelegate.interruptMessage);
            }
            builder.setCancelable(false);
            builder.setPositiveButton("Resume", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    dialog.dismiss();
                    onResume();
                }
            });
            builder.setNegativeButton("Skip", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    dialog.dismiss();
                    rewardHeader = null;
                    rewardVideo = null;
                    // Records whether the video had ended when the user skipped.
                    ad.setSkipped(videoEnded);
                    onBackPressed();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {

        }
    }

    protected void onResume() {
        super.onResume();
        resumed = true;
        // In frame mode the video is re-centred at its natural size with a black background until
        // it is prepared again.
        if (frameMode && videoView != null) {

            videoView.post(new Runnable() {
                public void run() {
                    FrameLayout.LayoutParams rl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    rl.gravity = Gravity.CENTER;
                    videoView.setLayoutParams(rl);
                    videoView.setBackgroundColor(Color.BLACK);
                }
            });
        }
        // Launched with from_webview set, the activity cancels the ad and closes as soon as it
        // resumes.
        if (extras.getBoolean("from_webview")) {
            ad.cancelAd();
            releaseAdSpot();
            finish();
        }
        boolean doVideoPaused = extras.getBoolean("do_video_paused");
        // After a pause, a finished video gets the replay icon, and an unfinished one an arrow
        // icon acting as a resume button. If the video view is not yet shown, only the loading
        // spinner is visible; otherwise only the button.
        if (doVideoPaused) {
            boolean videoCompleted = extras.getBoolean("video_play_completed");
            if (videoCompleted) {
                replayButton.setImageDrawable(getResources().getDrawable(
                        getResources().getIdentifier("vmax_replay", "drawable", getPackageName())));

            } else {
                replayButton.setImageDrawable(getResources().getDrawable(
                        getResources().getIdentifier("vmax_browser_rightarrow", "drawable", getPackageName())));
                replayButton.setVisibility(View.VISIBLE);
                loadingProgress.setVisibility(View.GONE);

            }
            if (!videoView.isShown()) {
                replayButton.setVisibility(View.GONE);
                soundButton.setVisibility(View.GONE);
                seekProgress.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.VISIBLE);

            } else {
                replayButton.setVisibility(View.VISIBLE);
                soundButton.setVisibility(View.GONE);
                seekProgress.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.GONE);

            }
        } else {

            // No pause recorded, so this is the first resume and playback starts.
            launchVideo();

        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A result for request code 9999 runs the same close path as a back press.
            case 9999:
                onBackPressed();
                break;
        }
    }

    /**
     * Player from the last onPrepared call; finish and onBackPressed read its position and
     * duration for view reports.
     */
    MediaPlayer mediaPlayer;

    public void onPrepared(MediaPlayer player) {

        prepared = true;

        mediaPlayer = player;
        // In frame mode a video with a known width gets its frame laid out, and its size is kept
        // for replays.
        if (frameMode) {
            if (player.getVideoWidth() != 0) {
                handlePositionOfFrame(player.getVideoWidth(), player.getVideoHeight());
            }
            videoView.setBackgroundColor(Color.TRANSPARENT);
            if (videoView != null) {

                videoView.post(new Runnable() {
                    public void run() {
                        FrameLayout.LayoutParams rl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        rl.gravity = Gravity.CENTER;
                        videoView.setLayoutParams(rl);
                    }
                });
            }

            videoWidth = player.getVideoWidth();
            videoHeight = player.getVideoHeight();
        }

        videoView.setOnTouchListener(this);

        // Runs for a fresh playback. It picks the close icon by screen width in dp, locks closing,
        // arms the countdown, replaces the progress task and fires start unless resume tracking
        // already ran. When playback had completed, only the completed flag is cleared.
        if (playCompleted == false) {

            closeButton = (ImageView) findViewById(getResources().getIdentifier("iv_close_button", "id", getPackageName()));
            closeButton.post(new Runnable() {
                public void run() {
                    if (Utility.convertPixelsToDp(screenWidth) > 600) {
                        if (closeFrame == true) {
                            closeButton.setImageResource(
                                    getResources().getIdentifier("vmax_close_frame", "drawable", getPackageName()));
                        }
                    } else {
                        if (closeSmallFrame == true) {
                            closeButton.setImageResource(
                                    getResources().getIdentifier("vmax_close_small_frame", "drawable", getPackageName()));
                        }
                    }
                }
            });

            skipText = (TextView) findViewById(getResources().getIdentifier("tv_skip_text", "id", getPackageName()));
            skipLayout = (FrameLayout) findViewById(getResources().getIdentifier("skipLayout", "id", getPackageName()));

            closeButton.setOnClickListener(this);
            closeLocked = true;
            if (closeDelay >= 0) {
                // With closeDelay 5 the timer runs 5,000 ms, shows the remaining whole seconds on
                // each tick, then unlocks closing and shows the close button. A delay of 0 ends
                // almost at once.
                skipTimer = new CountDownTimer(closeDelay * 1000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        skipText.setVisibility(View.VISIBLE);
                        skipLayout.setVisibility(View.VISIBLE);

                        skipText.setText(Long.toString(millisUntilFinished / 1000));
                        closeButton.setVisibility(View.GONE);

                        closeDelay = closeDelay - 1;

                    }

                    @Override
                    public void onFinish() {
                        closeLocked = false;
                        skipText.setVisibility(View.GONE);
                        skipLayout.setVisibility(View.GONE);

                        closeButton.setVisibility(View.VISIBLE);
                    }
                }.start();
            } else {
                // A negative delay keeps the close button hidden and closing locked until
                // completion or an error unlocks it.
                closeLocked = true;
                skipText.setVisibility(View.GONE);
                skipLayout.setVisibility(View.GONE);

                closeButton.setVisibility(View.GONE);

            }
            if (progressTask != null) {
                progressTask.cancel(true);
            }
            progressTask = new VastVideoViewFrameProgressTask();
            if (startSent == false) {
                trackEvent("start");
            }
            progressTask.execute(videoView, ad);

        } else {
            playCompleted = false;
        }
        // From the second prepare on, a recorded pause shows the replay button. If the activity
        // has just resumed, controls stay hidden with a black background, and the method returns
        // before the seek bar is shown.
        if (firstPrepare) {
            firstPrepare = false;
        } else {
            if (extras.containsKey("do_video_paused")) {
                replayButton.setVisibility(View.VISIBLE);
            }

            if (resumed == true) {
                resumed = false;
                soundButton.setVisibility(View.INVISIBLE);

                progressLayout.setVisibility(View.INVISIBLE);
                videoView.setBackgroundColor(Color.BLACK);
                loadingProgress.setVisibility(View.GONE);
                return;
            }
        }
        // Shows the sound button and progress area, shows the seek bar for ten hours and hides the
        // spinner.
        resumed = false;
        soundButton.setVisibility(View.VISIBLE);

        progressLayout.setVisibility(View.VISIBLE);

        show(60 * 1000 * 10 * 60);
        loadingProgress.setVisibility(View.GONE);

    }

    /**
     * Fires the URLs the controller holds for this event name; any exception while firing fires
     * the error URLs instead.
     */
    final void trackEvent(String eventName) {
        EventTracker et = new EventTracker();
        try {
            et.fireEventUrls(ad.getUrls(eventName));
            // The start event also fires the impression URLs.
            if (eventName.equals("start")) {
                et.fireImpressionUrls(ad.getImpressionUrls());
            }
        } catch (Exception e) {
            reportFailure();
        }
    }

    /**
     * Error URLs are fired only when the controller holds an ad response.
     */
    private void reportFailure() {
        EventTracker et = new EventTracker();
        if (ad.getAdResponse() != null) {
            et.trackError(ad.getErrorUrls());
        }
    }

    /**
     * The first natural completion fires complete tracking and a full view report; a replay's
     * completion does not. Each completion then unlocks closing, marks the video ended and the ad
     * skipped-flag true, and offers replay.
     */
    public void onCompletion(MediaPlayer player) {
        try {
            if (playCompleted == false && replaying == false) {
                trackEvent("complete");
                ad.reportVideoView(true, player.getCurrentPosition(), player.getDuration());
                Log.d("vmax", "VIDEO COMPLETED NOTIFIED ");
            }
            if (frameMode && videoView != null) {
                videoView.post(new Runnable() {
                    public void run() {
                        FrameLayout.LayoutParams rl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        rl.gravity = Gravity.CENTER;
                        videoView.setLayoutParams(rl);
                    }
                });
            }
            playCompleted = true;
            videoEnded = true;
            ad.setSkipped(videoEnded);
            closeLocked = false;

            closeDelay = 0;
            if (skipTimer != null) {
                // onFinish is called directly so the countdown's unlock and close-button steps run
                // now, then the timer is cancelled and dropped.
                skipTimer.onFinish();
                skipTimer.cancel();
                skipTimer = null;
            }
            closeButton.setVisibility(View.VISIBLE);

            replayButton.setVisibility(View.VISIBLE);
            soundButton.setVisibility(View.INVISIBLE);

            progressLayout.setVisibility(View.INVISIBLE);

        } catch (Exception ex) {
        }
    }

    /**
     * Message 2 shows and refreshes the bar at once. Message 1, queued after the timeout, hides
     * it, and any earlier pending hide is removed first. A timeout of 0 schedules no hide.
     */
    public void show(int timeout) {
        uiHandler.sendEmptyMessage(2);
        Message msg = uiHandler.obtainMessage(1);
        if (timeout != 0) {
            uiHandler.removeMessages(1);
            uiHandler.sendMessageDelayed(msg, timeout);
        }
    }

    public void handlePositionOfFrame(int videoWidth, int videoHeight) {

        // Callers pass a nonzero videoWidth; onPrepared and onClick both check it first. If 100 dp
        // converts to 300 px, a 1080 px wide screen leaves 780 px of width. A 640x360 video then
        // gets 780*360/640 = 438 px of height, and the frame box is 1080 by 738 px.
        if (screenWidth <= 480) {
            frameMarginDp = 35;
        } else {
            frameMarginDp = 50;
        }
        int availableWidth = screenWidth - Utility.convertDpToPixel(frameMarginDp + frameMarginDp);

        // keep the video's aspect ratio inside the available width
        int scaledHeight = (availableWidth * videoHeight) / videoWidth;

        if (videoView != null) {
            // Margins on the video are cleared; the frame image around it carries the spacing.
            videoView.post(new Runnable() {
                public void run() {
                    FrameLayout.LayoutParams rl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    rl.setMargins(0, 0, 0, 0);
                    videoView.setLayoutParams(rl);
                }
            });
        }
        if (frameImage != null) {
            frameImage.post(new Runnable() {
                public void run() {
                    // The frame is stretched to the video area plus the margins on both sides,
                    // then placed centred at the size scaleFrameImage records.
                    scaleFrameImage(frameImage,
                            availableWidth + Utility.convertDpToPixel(frameMarginDp + frameMarginDp),
                            scaledHeight + Utility.convertDpToPixel(frameMarginDp + frameMarginDp));
                    FrameLayout.LayoutParams frameImageParams = new FrameLayout.LayoutParams(frameWidth,
                            frameHeight);
                    frameImageParams.gravity = Gravity.CENTER;
                    frameImage.setLayoutParams(frameImageParams);
                    frameImage.setVisibility(View.VISIBLE);

                }
            });
        }
        if (closeButton != null) {
            closeButton.post(new Runnable() {
                public void run() {
                    FrameLayout.LayoutParams closeButtonParams = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The close button is pinned to the top-right corner of the layout.
                    closeButtonParams.gravity = Gravity.RIGHT | Gravity.TOP;
                    closeButton.setLayoutParams(closeButtonParams);

                }
            });
        }
    }

    /**
     * A touch-down on the video fires tracking URLs and opens the click-through URL in a browser
     * when one exists and can be opened. Every touch is consumed by returning true; false is
     * returned only when an exception escapes.
     */
    public boolean onTouch(View v, MotionEvent event) {
        try {
            if (v.getId() == getResources().getIdentifier("vv_vast_video", "id", getPackageName())) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    EventTracker et = new EventTracker();
                    try {
                        et.fireTrackingUrls(ad.getTrackingUrls());
                    } catch (Exception e) {
                        reportFailure();
                    }

                    String url = null;
                    try {
                        url = ad.getClickThroughUrl();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(url) && AdLoader.canOpenBrowser(this) && AdLoader.canOpenUrl(this, url)) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);

                    }

                }

            }
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    protected void onDestroy() {
        // Drops pending show, hide and refresh messages so the handler does not touch views after
        // the activity is gone.
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Unlocks closing, tells the reward delegate, fires error URLs at once and shows an error
     * dialog if the activity is not finishing. OK reports the error and cancels the dialog. Any
     * cancel, including back or a touch outside, cancels the ad, unregisters the spot and closes.
     * Returning true marks the error handled, so the player does not also call onCompletion.
     */
    public boolean onError(MediaPlayer mp, int what, int extra) {
        loadingProgress.setVisibility(View.GONE);
        replayButton.setVisibility(View.GONE);
        closeLocked = false;

        if (rewardVideo != null) {
            rewardVideo.getDelegate().onRewardVideoPlaybackError("Alert: Error in video.");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Error in Video");
        builder.setCancelable(true);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ad.reportVideoError();
                dialog.cancel();
            }
        });
        reportFailure();
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                ad.cancelAd();
                releaseAdSpot();
                finish();
            }
        });

        AlertDialog alert = builder.create();
        try {
            WeakReference<Activity> contextWeakReference = new WeakReference<Activity>(this);
            if ((contextWeakReference != null) && (contextWeakReference.get() != null)
                    && !contextWeakReference.get().isFinishing()) {
                Log.i("vmax", "showVideoErrorDialog WeakReference Activity.");
                alert.show();
            } else {
                Log.i("vmax", "ErrorDialog dismissed.");
                alert.dismiss();
            }
        } catch (Exception exception) {
            Log.i("vmax", "showVideoErrorDialog WeakReference Exception ." + exception.getMessage());
        }
        return true;
    }

    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

    }

    /**
     * Progress is stored in parts per thousand as a long, so the product cannot overflow int; at
     * 15,000 ms of 60,000 it is 250, and the text shows the 45,000 ms left. With no known duration
     * the views are left as they are. The position is returned, or 0 without a video view.
     */
    private int updateProgress() {
        if (videoView != null) {
            int pos = videoView.getCurrentPosition();
            currentPosition = pos;
            final int duration = videoView.getDuration();
            if (seekProgress != null) {
                if (duration > 0) {
                    // use long to avoid overflow
                    progressValue = 1000L * pos / duration;

                    seekProgress.post(new Runnable() {
                        @Override
                        public void run() {
                            seekProgress.setProgress((int) progressValue);
                        }
                    });

                    progressText.post(new Runnable() {
                        @Override
                        public void run() {
                            progressText.setText(Utility.stringForTime(duration - currentPosition, formatBuilder, formatter));

                        }
                    });

                }

            }
            return pos;
        }
        return 0;
    }

    /**
     * Requires the view's current drawable to be a BitmapDrawable. It records the bitmap's size,
     * stretches the bitmap to exactly the box size, sets it back on the view, and leaves
     * frameWidth and frameHeight equal to the box size for the caller's layout.
     */
    private ImageView scaleFrameImage(ImageView iv, int boxWidth, int boxHeight) {
        Drawable d = iv.getDrawable();
        Bitmap bitmap = ((BitmapDrawable) d).getBitmap();

        frameWidth = bitmap.getWidth();
        frameHeight = bitmap.getHeight();

        float heightRatio = (float) boxHeight / frameHeight;
        float widthRatio = (float) boxWidth / frameWidth;

        float ratio = widthRatio <= heightRatio ? widthRatio : heightRatio;

        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);

        bitmap = Bitmap.createScaledBitmap(bitmap, boxWidth, boxHeight, false);
        d = new BitmapDrawable(bitmap);

        frameWidth = bitmap.getWidth();
        frameHeight = bitmap.getHeight();
        iv.setImageDrawable(d);
        return iv;
    }

}
