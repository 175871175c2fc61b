/*
 * Plays a full-screen VAST video ad with a countdown-gated close button, a mute toggle, a progress
 * bar and a replay button, and reports playback events through the ad controller registered under
 * the intent's ad spot id. onCreate wires the views and listeners, onResume calls launchVideo to
 * set the URI and start playback, and onPrepared then starts the close countdown and the progress
 * task. The intent extras Bundle doubles as saved state: onPause writes the position and pause
 * flags into it, and onResume and launchVideo read them to resume or to offer a replay. Closing
 * goes through onBackPressed, which honours closeLocked and, for rewarded videos, may show an
 * interruption dialog first. releaseAd must run before the activity leaves, because it resets the
 * controller and removes it from the registry.
 */
package com.dorvero.android.ads.vast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvero.android.ads.common.AdLoader;
import com.dorvero.android.ads.common.controller.AdRegistry;
import com.dorvero.android.ads.common.controller.VideoAdController;
import com.dorvero.android.ads.common.model.AdResponse;
import com.dorvero.android.ads.request.EventTracker;
import com.dorvero.android.ads.reward.RewardVideo;
import com.dorvero.android.ads.reward.RewardVideoDelegate;
import com.dorvero.android.ads.util.Utility;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

public class VastBillBoardActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnTouchListener {
    /**
     * Intent extras, also used as mutable state across pause and resume ("do_video_paused",
     * "video_paused_position", "video_play_completed").
     */
    private Bundle extras;
    private String adSpotId;
    /**
     * Tracks the sound toggle; the mute click listener flips it and sets volume 0 or 1 to match.
     */
    boolean muted = false;
    private CountDownTimer closeTimer;
    VastVideoView videoView;
    private ImageView replayButton;

    private ProgressBar loadingBar;
    private VastVideoProgressTask progressTask;

    ProgressBar progressBar;
    TextView progressCount;
    private FrameLayout progressLayout;
    StringBuilder formatBuilder;
    Formatter formatter;
    long progressValue = 0;
    int currentPosition = 0;
    TextView skipText;
    VideoAdController adController;
    RewardVideo rewardVideo = null;
    String rewardHeader = null;
    private boolean prepared = false;
    private boolean finished = false;
    boolean rewardEarned = false;
    private boolean exiting;
    private boolean replayed = false;
    /**
     * While true, onBackPressed ignores the press; it is cleared by the countdown's onFinish, by
     * onCompletion and by onError.
     */
    boolean closeLocked = false;
    FrameLayout skipLayout;
    private MediaPlayer mediaPlayer;
    private boolean resumed = false;
    ImageView soundButton;
    /**
     * Close countdown in seconds; each timer tick decrements it, so after a pause onPrepared
     * restarts the countdown from the seconds still left rather than the full delay.
     */
    int closeDelay;
    ImageView closeButton;

    /**
     * Message 1 hides the progress bar; message 2 shows it, refreshes progress and re-posts itself
     * while the video plays.
     */
    private Handler controlsHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {

            int pos;
            switch (msg.what) {
                case 1:
                    progressBar.setVisibility(View.INVISIBLE);
                    return;

                case 2:

                    progressBar.setVisibility(View.VISIBLE);

                    pos = updateProgress();
                    if (null != videoView && videoView.isPlaying()) {
                        msg = obtainMessage(2);
                        // Aligns the next refresh to the next whole second of playback: at
                        // position 2300 ms the delay is 1000 - 300 = 700 ms.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));

                    }
                    return;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Keeps the screen on and shows the ad over the lock screen so playback is not cut off by
        // the device sleeping.
        int flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        getWindow().addFlags(flags);

        if (Utility.isKitkatandAbove()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

        extras = getIntent().getExtras();

        adSpotId = extras.getString("adSpotId");
        // The controller must already be registered under this ad spot id; every later call on
        // adController depends on this lookup.
        adController = (VideoAdController) AdRegistry.getInstance().getControllers().get(adSpotId);

        long rewardAmount = 0;
        closeDelay = 0;
        if (extras != null) {
            if (extras.containsKey("video_reward_amount")) {
                rewardAmount = extras.getLong("video_reward_amount");
            }
            if (extras.containsKey("video_reward_header")) {
                rewardHeader = extras.getString("video_reward_header");
            }

            closeDelay = extras.getInt("close_delay");

            int orientation = extras.getInt("screen_orientation", -1);
            int previousOrientation = extras.getInt("previous_orientation", -1);
            // -1 means no orientation was requested; 0 is mapped to sensor landscape and any other
            // value is passed straight to setRequestedOrientation.
            if (orientation != -1) {
                if (orientation == 0) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                } else {
                    setRequestedOrientation(orientation);
                }
            }
        }

        // Gives the controller a handle on this activity before any playback callbacks can arrive.
        adController.setActivity(this);
        if (adController.getRewardVideo() != null) {
            rewardVideo = adController.getRewardVideo();
        }

        // Layout and view ids are resolved by name at runtime, so renaming these resources breaks
        // the lookups with a zero id.
        setContentView(getResources().getIdentifier("vmax_vast_bilboard_layout", "layout", getPackageName()));

        videoView = (VastVideoView) findViewById(getResources().getIdentifier("vv_vast_video", "id", getPackageName()));
        replayButton = (ImageView) findViewById(getResources().getIdentifier("iv_replay_video", "id", getPackageName()));

        progressBar = (ProgressBar) findViewById(getResources().getIdentifier("mediacontroller_progress", "id", getPackageName()));
        progressCount = (TextView) findViewById(getResources().getIdentifier("progressCount", "id", getPackageName()));
        progressLayout = (FrameLayout) findViewById(getResources().getIdentifier("progressLayout", "id", getPackageName()));

        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        soundButton = (ImageView) findViewById(getResources().getIdentifier("iv_sound_button", "id", getPackageName()));
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Mute
                if (!muted) {
                    soundButton.setImageResource(getResources().getIdentifier("vmax_mute", "drawable", getPackageName()));
                    videoView.setVolume(0f);
                    muted = true;
                    // fire mute event
                    trackEvent("mute");
                    Log.e("vmax", "MUTE EVENT FIRED");
                } else // unmute
                {
                    soundButton.setImageResource(getResources().getIdentifier("vmax_unmute", "drawable", getPackageName()));
                    // must set volume to 100% on unmute
                    videoView.setVolume(1f);
                    trackEvent("unmute");
                    Log.e("vmax", "UNMUTE EVENT FIRED");
                    muted = false;
                }
            }
        });

        videoView.setVisibility(View.VISIBLE);

        loadingBar = (ProgressBar) findViewById(getResources().getIdentifier("pb_video_loading", "id", getPackageName()));

        // This activity is the player's prepared, completion and error listener, which drives the
        // rest of the playback lifecycle.
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        replayButton.setOnClickListener(this);

    }

    /**
     * closeLocked set to true means the close is locked: onBackPressed does nothing while it is
     * true. delay is in seconds.
     */
    public void initCloseBtn(int delay) {

        closeButton = (ImageView) findViewById(getResources().getIdentifier("iv_close_button", "id", getPackageName()));

        skipText = (TextView) findViewById(getResources().getIdentifier("tv_skip_text", "id", getPackageName()));
        skipLayout = (FrameLayout) findViewById(getResources().getIdentifier("skipLayout", "id", getPackageName()));

        closeButton.setOnClickListener(this);

        closeLocked = true;

        // A delay of 0 makes a zero-length timer that finishes at once and unlocks close; a
        // negative delay keeps close locked with no button, leaving only completion or an error to
        // unlock it.
        if (delay >= 0) {
            Log.d("vmax", "Close Delay is greater than 0");
            closeTimer = new CountDownTimer((delay * 1000), 1000) {

                public void onTick(long millisUntilFinished) {

                    skipText.setVisibility(View.VISIBLE);
                    skipLayout.setVisibility(View.VISIBLE);

                    // Shows whole seconds remaining, truncated: 3400 ms left displays "3".
                    skipText.setText(millisUntilFinished / 1000 + "");
                    closeButton.setVisibility(View.GONE);
                    closeDelay--;

                }

                public void onFinish() {

                    closeLocked = false;
                    skipText.setVisibility(View.GONE);
                    skipLayout.setVisibility(View.GONE);
                    closeButton.setVisibility(View.VISIBLE);
                }
            };
            closeTimer.start();
        } else {
            closeLocked = true;
            Log.d("vmax", "Close Delay is less than 0");
            skipText.setVisibility(View.GONE);
            skipLayout.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
        }

    }

    private void launchVideo() {

                // An empty or missing URL aborts the ad: the error is reported, the ad is
                // cancelled and released, and the activity finishes.
                if (!TextUtils.isEmpty(extras.getString("video_url"))) {
                    String videoUrl = extras.getString("video_url");
                    Log.e("vmax", "launchVastVideo: " + videoUrl);
                    // The URI is set only on first launch; after a pause the existing source is
                    // kept and playback resumes by seeking.
                    if (!extras.containsKey("do_video_paused")) {
                        Log.e("vmax", "launchVastVideo load uri: " + videoUrl);
                        videoView.setVideoURI(Uri.parse(videoUrl.trim()));
                    }
                    if (prepared) {
                        loadingBar.setVisibility(View.GONE);
                    }

                    Log.d("vmax", "VideoPaused: " + extras.getBoolean("do_video_paused"));
                    if (extras.getBoolean("do_video_paused")) {
                        int position = extras.getInt("video_paused_position");
                        // A "resume" event is tracked only for an unfinished video, and resumed
                        // stops onPrepared from tracking "start" a second time.
                        if (!finished) {
                            trackEvent("resume");
                            resumed = true;
                        }
                        // Clears the flag so a later onResume starts playback again instead of
                        // showing the paused state.
                        extras.putBoolean("do_video_paused", false);
                        videoView.seekTo(position);
                    }
                    videoView.start();


                } else {
                    adController.reportVideoError();
                    adController.cancelAd();
                    reportFailure();
                    releaseAd();
                    finish();
                }

    }

    /**
     * Cancels the progress task and drops the controller from the registry, so nothing can look
     * this ad up again after this call.
     */
    final void releaseAd() {
        if (progressTask != null) {
            progressTask.cancel(true);
        }
        progressTask = null;
        adController.reset();
        AdRegistry.getInstance().getControllers().remove(adSpotId);
    }

    @Override
    public void onClick(final View v) {

        // The close button goes through onBackPressed so the close lock and the reward checks
        // apply to it as well.
        if (v.getId() == getResources().getIdentifier("iv_close_button", "id", getPackageName())) {

            soundButton.setVisibility(View.INVISIBLE);
            onBackPressed();

        } else if (v.getId() == getResources().getIdentifier("iv_replay_video", "id", getPackageName())) {

            // hide replay btn
            replayButton.setVisibility(View.GONE);
            replayButton.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("vmax_replay", "drawable", getPackageName())));

            soundButton.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
            // Shows the progress bar and schedules its hide after 36000000 ms (ten hours), so it
            // stays up for the whole playback.
            show(36000000);

            // An interrupted, unfinished video is resumed from its saved position; otherwise the
            // replay starts from zero.
            if (extras.getBoolean("do_video_paused") && !extras.getBoolean("video_play_completed")) {

                loadingBar.setVisibility(View.VISIBLE);
                launchVideo();
            }
            else {
                if (finished) {

                    finished = false;

                }
                // Marks a replay so onCompletion does not fire "complete" or report a full view a
                // second time.
                replayed = true;
                videoView.seekTo(0);
                videoView.start();
            }

        }
    }

    @Override
    protected void onPause() {

        if (videoView != null) {

            if (closeTimer != null) {
                // Stops the close countdown; onPrepared restarts it with the seconds left in
                // closeDelay.
                closeTimer.cancel();
            }
            soundButton.setVisibility(View.INVISIBLE);
            progressLayout.setVisibility(View.INVISIBLE);

            // Saves the playback position and pause flag into the extras for onResume and
            // launchVideo to read.
            int position = videoView.getCurrentPosition();
            extras.putInt("video_paused_position", position);
            extras.putBoolean("do_video_paused", true);
            if (progressTask != null) {
                progressTask.cancel(true);
                // The completed flag is stored only while a progress task exists, i.e. after
                // playback was prepared.
                extras.putBoolean("video_play_completed", finished);
            }
            if (videoView.isPlaying()) {
                videoView.pause();

                try {
                    // No "pause" event once onBackPressed has set exiting, so closing the ad does
                    // not also count as a pause.
                    if (!exiting) {
                        trackEvent("pause");
                    }
                } catch (Exception e) {

                }
            }

        }


        super.onPause();
    }

    @Override
    public void finish() {

        Log.i("vmax", "finish Vast Ad: " + finished);

        try {
            // Reports a partial view with the current position and duration when the activity
            // leaves before the video completed.
            if (!finished) {

                if (mediaPlayer != null) {
                    adController.reportVideoView(false, mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                }
            }


        } catch (Exception e) {

        }

        super.finish();
    }

    @Override
    public void onBackPressed() {
        try {
            if (!closeLocked)

            {


                // The plain close path runs when this is not a rewarded video, has no reward
                // header, or the reward has already been earned.
                if (rewardVideo == null || rewardHeader == null || rewardEarned)

                {

                    trackEvent("close");

                    // Order matters: events and view reports use the controller, so releaseAd,
                    // which resets it, runs last before leaving.
                    adController.dismissPopup();
                    adController.cancelAd();

                    if (!finished) {
                        if (mediaPlayer != null) {
                            adController.reportVideoView(false, mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                        }
                    }

                    releaseAd();
                    super.onBackPressed();
                } else {

                    // The delegate decides whether to warn the user; if it returns true, playback
                    // pauses and a Resume/Skip dialog is shown instead of closing.
                    if (rewardVideo.getDelegate().handleAdInterruptedPopup(RewardVideoDelegate.interruptMessage, RewardVideoDelegate.interruptTitle)) {
                        Log.i("vmax", "show interrupted popup");
                        onPause();
                        rewardVideo.getDelegate().onRewardVideoInterrupted(
                                "Alert: Video interrupted.You may loose reward.");
                        handleShowOtherPopup();

                    } else {

                        trackEvent("close");

                        adController.dismissPopup();
                        adController.cancelAd();


                        if (!finished) {
                            if (mediaPlayer != null) {
                                adController.reportVideoView(false, mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                            }
                        }

                        releaseAd();

                        // The user leaves without the reward, so the delegate is told the video
                        // was interrupted.
                        rewardVideo.getDelegate().onRewardVideoInterrupted(
                                "Alert: Video interrupted.You may loose reward.");

                        super.onBackPressed();
                    }

                }
            }
            // Set on every back press, even while close is locked, so later pauses no longer track
            // a "pause" event.
            exiting = true;
        } catch (Exception e) {

        }

    }

    private void handleShowOtherPopup() {

        try {
            Log.i("vmax", "handleShowOtherPopup");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(RewardVideoDelegate.interruptTitle);
            // Uses the wallet element's icon when it has one (non-zero id), else the standard
            // alert icon.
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
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    dialog.dismiss();
                    // Calls onResume directly; since "do_video_paused" is now true it shows the
                    // resume arrow instead of restarting playback, and the user taps it to
                    // continue.
                    onResume();
                }
            });

            builder.setNegativeButton("Skip", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    dialog.cancel();
                    dialog.dismiss();
                    // Clearing the reward fields makes the following onBackPressed take the plain
                    // close path; setSkipped receives false here unless the reward was already
                    // earned.
                    rewardHeader = null;
                    rewardVideo = null;
                    adController.setSkipped(rewardEarned);

                    onBackPressed();

                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returning from a web view ends the ad instead of resuming it.
        if (extras.getBoolean("from_webview")) {

            adController.cancelAd();
            releaseAd();
            finish();

        }

        // False on the first resume (the key is absent), so the first launch falls through to
        // launchVideo.
        boolean doResume = extras.getBoolean("do_video_paused");



        if (doResume) {
            boolean finishPlay = extras.getBoolean(("video_play_completed"));
            // A completed video keeps the replay icon; an interrupted one gets an arrow icon that
            // resumes from the saved position.
            if (finishPlay) {

                replayButton.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("vmax_replay", "drawable", getPackageName())));

            } else {
                replayButton.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("vmax_browser_rightarrow", "drawable", getPackageName())));
                replayButton.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.GONE);
            }
            // If the video view is not on screen, only the loading bar is shown; otherwise the
            // replay button is the single visible control.
            if (!videoView.isShown()) {
                replayButton.setVisibility(View.GONE);
                soundButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);

            } else {
                replayButton.setVisibility(View.VISIBLE);
                soundButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                loadingBar.setVisibility(View.GONE);

            }

        } else {
            launchVideo();
        }

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Request code 9999 triggers the same close handling as the back button.
            case 9999:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {

        prepared = true;
        mediaPlayer = mp;
        // Touch handling is attached only once the video is prepared, so click-through cannot fire
        // before playback is ready.
        videoView.setOnTouchListener(this);

        // On the first preparation the close countdown, the progress task and, unless resuming,
        // the "start" event are set up; on a replay after completion the finished flag is cleared
        // instead.
        if (!finished) {


            initCloseBtn(closeDelay);
            // Cancels any earlier progress task so only one runs at a time.
            if (progressTask != null) {
                progressTask.cancel(true);
            }
            progressTask = new VastVideoProgressTask();
            if (!resumed) {
                trackEvent("start");
            }

            progressTask.execute(videoView, adController);
        }
        else {

            finished = false;
        }

        // Tests for the key and not its value: after any pause the key stays in the extras, so the
        // replay button is shown instead of the controls.
        if (extras.containsKey("do_video_paused")) {
            replayButton.setVisibility(View.VISIBLE);
        } else {


            soundButton.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
            show(36000000);

        }

        loadingBar.setVisibility(View.GONE);

        return;
    }

    /**
     * Fires the tracking URLs the controller holds for the event; any exception falls back to
     * firing the error URLs.
     */
    final void trackEvent(final String event) {

        final EventTracker tracker = new EventTracker();
        try {
            tracker.trackUrls(adController.getUrls(event));
            if (event.equals("start")) {
                // Impression URLs are fired together with the "start" event.
                tracker.fireImpressionUrls(adController.getImpressionUrls());
            }
        } catch (Exception e) {
            reportFailure();
        }
    }

    /**
     * Error URLs are fired only when the controller has an ad response.
     */
    private void reportFailure() {

        final EventTracker tracker = new EventTracker();
        AdResponse response = adController.getAdResponse();
        if (response != null) {
            tracker.trackError(adController.getErrorUrls());
        }

    }


    @Override
    public void onCompletion(final MediaPlayer mp) {

        try {
            // "complete" and a full view report are fired once, on the first natural completion,
            // never on a replay.
            if (!finished) {
                if (!replayed) {
                    trackEvent("complete");
                    adController.reportVideoView(true, mp.getCurrentPosition(), mp.getDuration());
                    Log.d("vmax", "VIDEO COMPLETED NOTIFIED " );
                }
            }

            finished = true;
            rewardEarned = true;
            // Completion earns the reward and unlocks close, so onBackPressed will take the plain
            // close path.
            adController.setSkipped(rewardEarned);
            closeLocked = false;
            closeDelay = 0;

            if (closeTimer != null) {
                // Runs onFinish by hand to hide the countdown and show the close button, then
                // cancels so it cannot fire again later.
                closeTimer.onFinish();
                closeTimer.cancel();
                closeTimer = null;
            }

            closeButton.setVisibility(View.VISIBLE);
            replayButton.setVisibility(View.VISIBLE);
            soundButton.setVisibility(View.INVISIBLE);

            progressLayout.setVisibility(View.INVISIBLE);

        } catch (Exception e) {
        }
    }

    // Show the progress bar; it is hidden again after 'timeout' milliseconds.
    public void show(final int timeout) {

        // Message 2 shows the bar and starts the self-repeating progress refresh straight away.
        controlsHandler.sendEmptyMessage(2);

        Message msg = controlsHandler.obtainMessage(1);
        // Pending hide messages are removed first, so only the latest timeout counts; a timeout of
        // 0 leaves the bar shown indefinitely.
        if (timeout != 0) {
            controlsHandler.removeMessages(1);
            controlsHandler.sendMessageDelayed(msg, timeout);
        }
    }

    public boolean onTouch(View v, MotionEvent event) {
        try {
            Log.i("vmax", "onTouch");
            
            if (v.getId() == getResources().getIdentifier("vv_vast_video", "id", getPackageName())) {
                String adUrl = null;
                switch (event.getActionMasked()) {
                    // Only ACTION_DOWN acts: it fires the touch tracking URLs and opens the
                    // click-through URL when a browser can handle it.
                    case MotionEvent.ACTION_DOWN:

                        EventTracker tracker = new EventTracker();
                        try {
                            tracker.trackTouch(adController.getTrackingUrls());

                        } catch (Exception e) {
                            reportFailure();
                        }

                        if (adController.getClickThroughUrl() != null) {
                            adUrl = adController.getClickThroughUrl().trim();
                        }

                        Log.i("vmax", "onTouch adUrl: " + adUrl);

                        if (!TextUtils.isEmpty(adUrl) && AdLoader.canOpenBrowser(VastBillBoardActivity.this)
                                && AdLoader.canOpenUrl(VastBillBoardActivity.this, adUrl)) {
                            Log.i("vmax", "onTouch adUrl open activity: " + adUrl);

                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(adUrl));
                            startActivity(i);
                            // Interaction and leave-app are reported only when the click-through
                            // is actually launched.
                            adController.reportInteraction();
                            adController.reportLeaveApp();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    default:
                        break;
                }
            }
            // Returns true so the video view consumes every touch on it; an exception returns
            // false.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    @Override
    protected void onDestroy() {

        // Removes pending progress and hide messages so the handler does not update views after
        // the activity is destroyed.
        controlsHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        replayButton.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        Log.i("vmax", "onError what: " + what + " onError extra: " + extra);
        // Unlocks close so the user can always leave after a playback error.
        closeLocked = false;
        if (rewardVideo != null) {
            rewardVideo.getDelegate().onRewardVideoPlaybackError(
                    "Alert: Error in video.");

        }
        reportFailure();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Error in Video");
        builder.setCancelable(true);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Tapping OK reports the error and then cancels the dialog, which runs the cancel
                // listener below to release the ad and finish.
                adController.reportVideoError();
                dialog.cancel();

            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                adController.cancelAd();
                releaseAd();
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        WeakReference<Activity> currentActivity;
        try {
            currentActivity = new WeakReference<Activity>(this);
            // Shows the dialog only while the activity is not finishing, since a dialog cannot be
            // shown on a finishing activity.
            if (currentActivity.get() != null && !currentActivity.get().isFinishing()) {
                Log.i("vmax", "showVideoErrorDialog WeakReference Activity.");
                dialog.show();
            } else {
                Log.i("vmax", "ErrorDialog dismissed.");
                dialog.dismiss();
            }

        } catch (Exception e) {
            Log.i("vmax", "showVideoErrorDialog WeakReference Exception ." + e.getMessage());
        }

        // Returning true marks the error as handled, so the MediaPlayer does not also call
        // onCompletion.
        return true;

    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Returns the current position in ms, or 0 without a video view; the handler uses it to time
     * the next refresh.
     */
    private int updateProgress() {

        if (videoView != null) {

            currentPosition = videoView.getCurrentPosition();
            final int duration = videoView.getDuration();

            if (progressBar != null) {
                // Skips UI updates while the duration is unknown (0 or less), which also avoids
                // division by zero.
                if (duration > 0) {
                    // use long to avoid overflow
                    progressValue = 1000L * currentPosition / duration;

                    progressBar.post(new Runnable() {

                        @Override
                        public void run() {

                            progressBar.setProgress((int) progressValue);
                        }
                    });

                    progressCount.post(new Runnable() {

                        @Override
                        public void run() {
                            // Shows the time remaining, not elapsed: at 15000 of 60000 ms it
                            // formats 45000 ms.
                            progressCount.setText(Utility.stringForTime(duration - currentPosition, formatBuilder, formatter));

                        }
                    });

                }

            }

            return currentPosition;
        }
        return 0;

    }
}
