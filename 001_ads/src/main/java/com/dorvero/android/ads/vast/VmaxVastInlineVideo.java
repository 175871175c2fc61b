/*
 * Plays a VAST video ad inline inside a host container, then hands the same player over to the
 * content video. The constructor inflates the ad layout, looks up the ad controller registered
 * under adSpotId, installs a player callback and starts the ad. The first progress update that
 * sees a known duration starts quartile tracking, the start beacon and the skip countdown. The
 * params Bundle is shared state: pausing writes the paused flag and position into it, and resuming
 * and onPlay read them back. Skip, error, completion and some dialog results end in playContent,
 * which removes the ad layout and swaps in a content callback; fullscreen clicks move playback
 * into a dialog fragment.
 */
package com.dorvero.android.ads.vast;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.dorvero.android.ads.common.AdLoader;
import com.dorvero.android.ads.common.controller.AdRegistry;
import com.dorvero.android.ads.common.controller.VideoAdController;
import com.dorvero.android.ads.common.model.AdResponse;
import com.dorvero.android.ads.mediation.partners.VMAXVideoPlayer;
import com.dorvero.android.ads.mediation.partners.VMAXVideoPlayerController;
import com.dorvero.android.ads.request.EventTracker;
import com.dorvero.android.ads.util.Utility;

import java.util.Formatter;
import java.util.Locale;

public class VmaxVastInlineVideo implements View.OnClickListener,View.OnTouchListener{
	@SuppressWarnings("unused")
	private int currentPosition=0;
	/**
	 * Set once by updateProgress when the duration is first known; it gates the one-time start
	 * work and the loading spinner.
	 */
	private boolean started = false;
	/**
	 * True once the ad has finished or the content has completed; while true, taps on the inline
	 * layout open nothing.
	 */
	private boolean completed = false;

	private Bundle params;
	private String adSpotId;
	private FrameLayout inlineLayout;
	private ProgressBar loadingProgress;
	private ViewGroup container;
	private VMAXVideoPlayer videoPlayer = null;
	private FrameLayout progressLayout;
	private FrameLayout fullscreenLayout;
	private StringBuilder formatBuilder;
	private TextView countText;
	private Formatter formatter;
	private VideoQuartileTracker quartileTask; 
	private Context context;
	private VideoAdController ad;
	private boolean videoEnded = false;
	/**
	 * While true, stopPlayback does nothing; initCloseBtn sets it, and the countdown's onFinish,
	 * errors and completion clear it.
	 */
	boolean closeLocked = false;
	private boolean closedByBack;
	TextView skipText;
	FrameLayout skipLayout;
	FrameLayout skipDelayLayout;
	/**
	 * Remaining skip-delay seconds, decremented each countdown tick, so pause/resume and the
	 * dialog can carry on from where the count stopped.
	 */
	int closeDelay;

	private CountDownTimer closeTimer;
	private VMAXVideoPlayer.PlayerCallback playerCallback;
	private boolean startSent = false;
	private VMAXVideoPlayerController contentController;
	private boolean contentPlaying;
	private IncontentDialogFragment dialogFragment;
	
	public VmaxVastInlineVideo(ViewGroup _container,VMAXVideoPlayer _videoPlayer,Context _context,Bundle _params) {
		try {
			Log.i("vmax","VmaxVastInlineVideo");
			context = _context;
			container = _container;
			videoPlayer = _videoPlayer;
			params = _params;
			adSpotId = params.getString("adSpotId");
			
			// The controller must already be registered under this spot id; every tracking and
			// reporting call below goes through it.
			ad = (VideoAdController) AdRegistry.getInstance().getControllers().get(adSpotId);
			
			LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			inlineLayout = (FrameLayout) inflater.inflate(_context.getResources().getIdentifier("vmax_vast_inline_layout","layout",_context.getPackageName()), null);

			inlineLayout.setVisibility(View.VISIBLE);
			inlineLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!completed){
						trackClick();
						String landingUrl = null;
						try {
							landingUrl = ad.getClickThroughUrl();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						
						if(!TextUtils.isEmpty(landingUrl)) {
							if(AdLoader.canOpenBrowser(context)){
								Intent i = new Intent(Intent.ACTION_VIEW); 
								i.setData(Uri.parse(landingUrl));
								context.startActivity(i);						
								ad.reportInteraction();
								ad.reportLeaveApp();
							}
						}
					}
				}
			});
			_container.addView(inlineLayout);
			
			closeDelay = 0;
			if(params != null ){
				// A missing or non-numeric close_delay throws here, which skips the rest of setup
				// and lands in the catch below.
				closeDelay = Integer.parseInt(params.getString("close_delay"));
				Log.i("vmax","mCloseBtnDelay: " + closeDelay);
			}
			
			mediaControllerProgress = (ProgressBar) inlineLayout.findViewById(context.getResources().getIdentifier("mediacontroller_progress", "id", context.getPackageName()));
			
			countText = (TextView) inlineLayout.findViewById(context.getResources().getIdentifier("progressCount","id",context.getPackageName()));
			progressLayout = (FrameLayout) inlineLayout.findViewById(context.getResources().getIdentifier("progressLayout","id",context.getPackageName()));
			fullscreenLayout = (FrameLayout) inlineLayout.findViewById(context.getResources().getIdentifier("fullscreenLayout","id",context.getPackageName()));
			
			formatBuilder = new StringBuilder();
			formatter = new Formatter(formatBuilder, Locale.getDefault());
			
			loadingProgress  = (ProgressBar) inlineLayout.findViewById(context.getResources().getIdentifier("pb_video_loading","id",context.getPackageName()));
			
			
			// Callback for the ad phase; playContent removes it and installs a separate content
			// callback.
			playerCallback = new VMAXVideoPlayer.PlayerCallback() {
				@Override
				public void onPlay() {
					Log.i("vmax", "Inline onPlay");
					if (completed) {
						completed = false;
					} 
					// handlePauseVideo sets this key. While it is true, playback resumes from
					// the saved position instead of starting over.
					if (params.getBoolean("do_video_paused")) {
						int position = params.getInt("video_paused_position");
						
						videoPlayer.seekTo(position);
						videoPlayer.play();
						// 36000000 ms is ten hours; show starts the once-a-second progress loop,
						// and the message it schedules for this timeout is ignored by the handler.
						show(36000000);
					} else {
						Log.i("vmax", "onPrepared 1");
						show(36000000);
					}
					if (!started)
						loadingProgress.setVisibility(View.VISIBLE);
					fullscreenLayout.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onPause() {
					Log.i("vmax", "Inline onPause");
				}
				
				@Override
				public void onError() {
					Log.i("vmax","Inline onError");
					loadingProgress.setVisibility(View.GONE);
					closeLocked = false;
					// closeLocked is cleared first so that stopPlayback actually stops the ad
					// instead of returning early.
					stopPlayback();
					playContent();
					
				}
				@Override
				public void onCompleted() {
					Log.i("vmax", "Inline onCompleted");
					// skipped makes this run at most once and also keeps it from reporting
					// completion after the user pressed skip.
					if(!skipped) {
						skipped = true;
							if (!completed) {
								trackEvent("complete");
								ad.reportVideoView(true, 0, 0);
								playContent();
								ad.cancelAd();
							} 
							videoEnded = true;
							closeLocked = false;
							closeDelay = 0;
							params.putBoolean("video_play_completed", completed);
							ad.setSkipped(videoEnded);	
						
						if(closeTimer != null) {
							// Calling onFinish directly shows the skip button and clears
							// closeLocked; cancel then stops further ticks.
							closeTimer.onFinish();
							closeTimer.cancel();
							closeTimer = null;
						}
					}
				}

				@Override
				public void onResume() {
					Log.i("vmax", "Inline onResume");
				}
			};
			
			videoPlayer.addPlayerCallback(playerCallback);
						
			String uri = params.getString("video_url");
			
			if (!TextUtils.isEmpty(uri)) {
				launchVastVideo(uri);
			} else {
				ad.reportVideoError();
				ad.cancelAd();
				trackError();
				stopTracking();
			}
		} catch(Exception e) {
			ad.reportVideoError();
		}
		
	}

	/**
	 * Starts the skip countdown of delay seconds. closeLocked stays true while counting, which
	 * makes stopPlayback a no-op; onFinish clears it and shows the skip button. A negative delay
	 * keeps closeLocked true and hides every skip view.
	 */
	public void initCloseBtn(int delay) {
			skipText = (TextView) inlineLayout.findViewById((context.getResources().getIdentifier("tv_skip_text", "id", context.getPackageName())));
			skipLayout = (FrameLayout) inlineLayout.findViewById(context.getResources().getIdentifier("skipLayout", "id", context.getPackageName()));
			skipDelayLayout = (FrameLayout) inlineLayout.findViewById(context.getResources().getIdentifier("skipdelayLayout", "id", context.getPackageName()));	
			
			skipLayout.setOnClickListener(this);
			closeLocked = true;
			
			if(delay >= 0)
			{	
				Log.d("vmax","Close Delay is greater than 0");
				// The extra second lets the displayed count, the truncated millisUntilFinished /
				// 1000, start from about delay rather than delay - 1; with delay 5 the timer runs
				// 6000 ms.
				int timerSeconds = delay + 1;
				if(closeTimer != null)
					closeTimer.cancel();
				closeTimer = new CountDownTimer(timerSeconds*1000,1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						remainingSeconds = millisUntilFinished / 1000;
						if (mediaControllerProgress != null) {
							// The bar advances 10 per tick, so it reaches 100 after ten ticks;
							// ticks is a field and keeps counting across calls to this method.
							final long progress = ticks * 10;
							mediaControllerProgress.post(new Runnable() {
								@Override
								public void run() {
									mediaControllerProgress.setProgress((int) progress);
								}
							});
						}
						
						skipText.setText("" + remainingSeconds );
						skipText.setVisibility(View.VISIBLE);
						mediaControllerProgress.setVisibility(View.VISIBLE);
						skipDelayLayout.setVisibility(View.VISIBLE);
						skipLayout.setVisibility(View.GONE);
						// With closeDelay 5, two ticks leave 3; the floor at 0 keeps it from going
						// negative when the timer runs longer than the stored delay.
						closeDelay = Math.max(closeDelay -1, 0);
						ticks++;
					}
					@Override
					public void onFinish() {
						Log.i("vmax","onfinish called ");
						if (mediaControllerProgress != null) {
							mediaControllerProgress.post(new Runnable() {
								@Override
								public void run() {
									mediaControllerProgress.setProgress(100);
								}
							});
						}
						closeLocked = false;
						skipText.setVisibility(View.GONE);
						skipDelayLayout.setVisibility(View.GONE);
						skipLayout.setVisibility(View.VISIBLE);
					}
				}.start();
				
				
			}
			else
			{
				closeLocked = true;
				Log.d("vmax","Close Delay is less than 0");
				skipText.setVisibility(View.GONE);
				skipDelayLayout.setVisibility(View.GONE);
				skipLayout.setVisibility(View.GONE);
			}
	}
	
	/**
	 * Cancels the quartile polling and resets the ad controller; used by every path that closes
	 * the ad.
	 */
	private void stopTracking(){
		if(quartileTask != null){
			quartileTask.cancel(true);
		}
		quartileTask = null;
		ad.reset();
	}
	
	private boolean skipped;
	/**
	 * The skip view and fullscreenLayout both use this listener; the skip id routes to closing,
	 * and any other view opens the fullscreen dialog.
	 */
	@Override
	public void onClick(View view) {
		
		if(view.getId() == context.getResources().getIdentifier("skipLayout","id",context.getPackageName())){
			stopPlayback();
			skipped = true;
			playContent();
		}else {
				ad.reportExpand();
				showIncontentDialog();
		}
	}
	/**
	 * The player is paused before the dialog takes over. If the pause happened while the dialog
	 * was open, the position comes from savedPosition, set when resuming, rather than from the
	 * player.
	 */
	private void showIncontentDialog() {
		videoPlayer.pause();
		FragmentManager fm = ((Activity) context).getFragmentManager();
		int position = videoPlayer.getCurrentPosition();
		if (pausedInDialog) {
			position = savedPosition;
		}
		// closeDelay is passed as the seconds still left on the skip countdown.
		dialogFragment = new IncontentDialogFragment(this, videoPlayer, videoPlayer.getDuration(), position, params.getString("video_url"),adSpotId,closeDelay);
		dialogFragment.show(fm, "Video Dialog");
	}
	/**
	 * Called with the dialog's result and the position it reached. COLLAPSE_RESUME_VIDEO continues
	 * inline and restarts the countdown with timeLeft, while the two complete results finish the
	 * ad.
	 */
	public void handleDialogDismiss(String result,int position,int timeLeft) {
		currentPosition = position;
		pausedInDialog = false;
		ad.reportCollapse();
		if (result.equals("COLLAPSE_RESUME_VIDEO")) {
			videoPlayer.seekTo(position);
			videoPlayer.play();
			((VideoView)videoPlayer).requestFocus();
			initCloseBtn(timeLeft);
		}else if (result.equals("COLLAPSE_VIDEO_COMPLETE")) {
			completed = true;
			fullscreenLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.GONE);
			skipLayout.setVisibility(View.GONE);
			
			onVideoComplete();
		} else if (result.equals("VIDEO_COMPLETE")) {
			completed = true;
			fullscreenLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.GONE);
			skipLayout.setVisibility(View.GONE);
			videoPlayer.removePlayerCallback(playerCallback);
			onVideoComplete();
		} else if (result.equals("VIDEO_DISSMISSED_IN_FULLSCREEN")) {
			stopPlayback();
			playContent();
		}
	}

	/**
	 * Follows the same completion steps as the ad callback's onCompleted, with the content started
	 * first.
	 */
	private void onVideoComplete() {
		fullscreenLayout.setVisibility(View.GONE);
		playContent();
		trackEvent("complete");
		ad.reportVideoView(true, 0, 0);
		ad.cancelAd();
		videoEnded = true;
		closeLocked = false;
		closeDelay = 0;
		params.putBoolean("video_play_completed", completed);
		ad.setSkipped(videoEnded);
	}

	/**
	 * The countdown is cancelled but closeDelay keeps the remaining seconds for initCloseBtn on
	 * resume. If the dialog is showing, its own position is saved and it is dismissed, and
	 * pausedInDialog makes the next resume reopen it. Otherwise the inline player's position is
	 * saved.
	 */
	public void handlePauseVideo() {
		Log.e("vmax","handlePauseVideo");
		try {
			if(closeTimer != null ){
				closeTimer.cancel();
			}
			int pausedPosition = videoPlayer.getCurrentPosition();
			params.putBoolean("do_video_paused", true);
			if (dialogFragment != null && dialogFragment.isVisible()) {
				pausedInDialog = true;
				int position = dialogFragment.handlePause();
				params.putInt("video_paused_position", position);
				dialogFragment.dismiss();
			} else {
				pausedInDialog = false;
				params.putInt("video_paused_position", pausedPosition);
				videoPlayer.pause();
			}
			// After onBackPressed has closed the ad, a later pause sends no pause beacon.
			if (!closedByBack) {
				trackEvent("pause");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Position to reopen the dialog at, copied from params when resuming after a pause inside the
	 * dialog.
	 */
	private int savedPosition = 0;
	private boolean pausedInDialog = false;
	
	/**
	 * Unlike stopPlayback, this closes the ad regardless of closeLocked.
	 */
	public void onBackPressed() {
		// The progress loop is stopped so it no longer reads the stopped player.
		videoPlayer.stopPlayback();
		if(progressHandler != null)
			progressHandler.removeCallbacksAndMessages(null);
		trackEvent("close");
		ad.dismissPopup();
		ad.cancelAd();
		stopTracking();
		closedByBack = true;
	}

	/**
	 * Does nothing while closeLocked is true, that is during the countdown or after a negative
	 * delay.
	 */
	public void stopPlayback() {
		if (!closeLocked) {
			videoPlayer.stopPlayback();
			trackEvent("close");
			ad.dismissPopup();
			ad.cancelAd();
			stopTracking();
			
		}
	}

	
	/**
	 * The local completed is the flag stored in params, which differs from this.completed; if the
	 * ad had finished, only the content is started.
	 */
	public void handleResumeVideo() {
		Log.i("vmax","handleResumeVideo");
		boolean resume = params.getBoolean("do_video_paused");
		boolean completed = params.getBoolean("video_play_completed");
		if(completed) {
			playContent();
		} else {
			if (resume) {
				int position = params.getInt("video_paused_position");
				if (!pausedInDialog) {
					if (!this.completed) {
						trackEvent("resume");
						// Marks start as sent, so a first progress update that comes after this
						// resume sends no separate start beacon.
						startSent =true;
					}
					params.putBoolean("do_video_paused", false);
					if(skipLayout != null) {
						skipLayout.setVisibility(View.GONE);
					}
					videoPlayer.seekTo(position);
					videoPlayer.play();
					// The countdown restarts from the seconds left when the pause happened.
					initCloseBtn(closeDelay);
				} else {
					params.putBoolean("do_video_paused", false);
					savedPosition = position;
					showIncontentDialog();
				}
			}
		}	
	}

	/**
	 * "start" also fires the impression URLs. Any failure falls back to trackError.
	 */
	private void trackEvent(final String eventName) {
		EventTracker beacons = new EventTracker();
		try {
			beacons.fireUrls(ad.getUrls(eventName));
			if(eventName.equals("start")){
				beacons.fireImpressionUrls(ad.getImpressionUrls());
			}
		} catch (Exception e) {
			trackError();
		}
		
	}
	
	/**
	 * Sends the ad's click tracking URLs; a failure sends the error URLs instead.
	 */
	private void trackClick() {
		EventTracker beacons = new EventTracker();
		try {
			beacons.fireTrackingUrls(ad.getTrackingUrls());
		} catch (Exception e) {
			trackError();
		}
	}


	/**
	 * Error URLs are sent only when the ad has a response, and any exception here is ignored.
	 */
	private void trackError(){
		try{
			EventTracker beacons = new EventTracker();
			AdResponse response = ad.getAdResponse();
			if(response != null)
				beacons.trackError(ad.getErrorUrls());
		}catch(Exception e){
		}

	}

	
	private void playContent() {
		// The ad's quartile polling would go on reading the content's position.
		if(quartileTask != null)
			quartileTask.cancel(true);
		if(container != null)
			container.removeView(inlineLayout);
		videoPlayer.removePlayerCallback(playerCallback);
		// A fresh controller plays contenturl on the same player the ad used.
		contentController = new VMAXVideoPlayerController(context, videoPlayer, container, null, null, true);
		Log.i("vmax","VmaxVastInlineVideo contenturl:" + params.getString("contenturl"));
		contentController.setContentVideo(params.getString("contenturl"));
		playerCallback = new VMAXVideoPlayer.PlayerCallback() {
			@Override
			public void onPlay() {
				// contentPlaying makes this cleanup run only on the first onPlay of the content.
				if (!contentPlaying) {
					contentPlaying = true;
					if (inlineLayout != null){
						inlineLayout.setVisibility(View.GONE);	
					}
					if(skipLayout != null) {
						skipLayout.setVisibility(View.GONE);	
					}
					progressLayout.setVisibility(View.GONE);
					if(progressHandler != null){
						progressHandler.removeMessages(2);
						// Setting the handler to null also makes later calls to show and
						// onBackPressed skip it.
						progressHandler= null;	
					}
					
					container.removeView(inlineLayout);
					Log.i("vmax","vmax onPlay");
				}
			}
			
			@Override
			public void onPause() {
				Log.i("vmax","vmax content onPause");
			}
			
			@Override
			public void onError() {
				Log.i("vmax","vmax content onError");
			}
			@Override
			public void onCompleted() {
				completed = true;
				Log.i("vmax","vmax content oncompleted");
			}
			@Override
			public void onResume() {
				Log.i("vmax","vmax content onResume");	
			}
		};
		videoPlayer.addPlayerCallback(playerCallback);
		contentController.isCustomPlayer = false;
		contentController.play();
	}
	
	
	/**
	 * Handler() binds to the looper of the thread that creates this object. Message 2 drives the
	 * progress loop; message 1 returns without doing anything.
	 */
	private Handler progressHandler = new Handler() {
		public void handleMessage(Message msg) {
			int pos;
			switch (msg.what) {
			case 1:
				return;
			case 2:
				pos = updateProgress();
				if (null != videoPlayer) {
					msg = obtainMessage(2);
				}
				// The next update is aligned to the next whole second of playback: at position
				// 3400 ms it runs 600 ms later.
				sendMessageDelayed(msg, 1000 - (pos % 1000));
			}
		}
	};
	
	/**
	 * Returns the player position in milliseconds, or 0 when there is no player. The first call
	 * that sees a positive duration starts quartile tracking, the start beacon and the skip
	 * countdown. Every call with a known duration shows the time left as "Ad:(...)".
	 */
	private int updateProgress() {
		if (videoPlayer != null) {
			currentPosition = videoPlayer.getCurrentPosition();
			final int dur = videoPlayer.getDuration();

			if (dur > 0) {
				if (!started) {
					started= true;
					//Hide progress bar
					loadingProgress.setVisibility(View.GONE);
					//start tracking
					if(quartileTask != null){
						quartileTask.cancel(true);
					}
					quartileTask = new VideoQuartileTracker();
					if(!startSent)
						trackEvent("start");
					// The tracker polls on a background task, reading this player's position and
					// the ad's URLs.
					quartileTask.execute(videoPlayer, ad);
					initCloseBtn(closeDelay);
				}
				progressLayout.setVisibility(View.VISIBLE);
				countText.post(new Runnable() {
					@Override
					public void run() {
						countText.setText("Ad:("
								+ Utility.stringForTime((dur - currentPosition),
										formatBuilder, formatter) + ")");
					}
				});
			}
			return currentPosition;
		}
		return 0;
	}

	/**
	 * A timeout of 0 sends only the first progress message without scheduling message 1.
	 */
	public void show(int timeout) {
		if (progressHandler != null) {
			progressHandler.sendEmptyMessage(2);
			Message msg = progressHandler.obtainMessage(1);
			if (timeout != 0) {
				progressHandler.removeMessages(1);
				progressHandler.sendMessageDelayed(msg, timeout);
			}
			
		}
	}
	/**
	 * Only an ACTION_DOWN on the vv_vast_video view opens the click-through URL; unlike the layout
	 * click listener, this reports no interaction or leave-app. Returning true consumes every
	 * touch event.
	 */
	public boolean onTouch(View view, MotionEvent event) {
		Log.i("vmax", "onTouch");
		if (view.getId() == context.getResources().getIdentifier("vv_vast_video","id",context.getPackageName())) {
			boolean isClicked = (event.getActionMasked() == MotionEvent.ACTION_DOWN);
			if (isClicked) {

				trackClick();
				String landingUrl = null;
				try {
					landingUrl = ad.getClickThroughUrl();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!TextUtils.isEmpty(landingUrl)) {
					if(AdLoader.canOpenBrowser(context)){
						Intent i = new Intent(Intent.ACTION_VIEW); 
						i.setData(Uri.parse(landingUrl));
						context.startActivity(i);					
					}
				}
			}
		}
		return true;
	}
	/**
	 * Skip countdown progress bar, filled by onTick and set to 100 by onFinish.
	 */
	ProgressBar mediaControllerProgress;
	
	 private long remainingSeconds = 0;
	 private  long ticks = 0;
	
	private void launchVastVideo(String url) {
		Log.e("vmax","launchVastVideo: " + url);
		// When resuming from a pause the path is already loaded, so only play is called and onPlay
		// seeks to the saved position.
		if (!params.getBoolean("do_video_paused")) {
			Log.e("vmax","launchVastVideo load uri: " + url);
			videoPlayer.setVideoPath(url.trim());
		}
		// Taps on fullscreenLayout go to onClick, which opens the fullscreen dialog.
		fullscreenLayout.setOnClickListener(this);
		if(started){
			loadingProgress.setVisibility(View.GONE);
		}
		videoPlayer.play();
	}
}
