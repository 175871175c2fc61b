/*
 * Plays a VAST video ad full screen in a dialog, starting from the position the inline player
 * handed over and reporting back to that player on each way out. The constructor stores the inline
 * owner, start position, path, ad key and close delay. onCreateView binds views looked up by
 * resource name and fetches the VideoAdController from AdRegistry. onActivityCreated then wires
 * listeners in init and starts playback, which starts a skip countdown and, two seconds later, a
 * quartile-tracking timer and a worker thread that updates the remaining-time label. Back press,
 * the small-screen icon, skip and completion each call inlineVideo.handleDialogDismiss with an
 * action string, the current position and the remaining close delay, then dismiss.
 */
package com.dorvero.android.ads.vast;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.dorvero.android.ads.common.AdLoader;
import com.dorvero.android.ads.common.controller.AdRegistry;
import com.dorvero.android.ads.common.controller.VideoAdController;
import com.dorvero.android.ads.mediation.partners.VMAXVideoPlayer;
import com.dorvero.android.ads.request.EventTracker;
import com.dorvero.android.ads.util.Utility;

import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class IncontentDialogFragment extends DialogFragment{
	 VmaxVastInlineVideo inlineVideo;
	 VideoView videoView;
	    /**
	     * videoDuration is compared directly with the player's current position in the
	     * small-screen handler, and seekPosition is where playback starts.
	     */
	    private int videoDuration = 0, seekPosition;
	    private String videoPath, adKey;
	    private FrameLayout videoContainer;
	    private ImageView smallScreenIcon;
		private Context context;
		ProgressBar progressBar;
		TextView skipText, progressCountText;
		FrameLayout skipLayout, skipDelayLayout;
		int closeDelay = 0;
	    /**
	     * Counts skip-timer ticks; each tick adds 10 to the progress bar.
	     */
	    long elapsedTicks = 0;
	    private VideoAdController ad;
	    boolean timerEnabled = true;
	    long secondsRemaining = 0;
	    CountDownTimer skipTimer, quartileTimer;
	    StringBuilder formatBuilder;
	 Formatter formatter;
	 
	 
	 
	/**
	 * The player passed here is cast to VideoView, but onCreateView replaces videoView with the
	 * view from the layout, so playback runs on the layout's view.
	 */
	public IncontentDialogFragment(VmaxVastInlineVideo inlineVideo, VMAXVideoPlayer videoPlayer,int videoDuration, int seekPosition, String videoPath,String adKey, int closeDelay) {
        this.inlineVideo = inlineVideo;
        this.videoView = (VideoView) videoPlayer;
        this.videoDuration = videoDuration;
        this.seekPosition = seekPosition;
        this.videoPath = videoPath;
        this.adKey = adKey;
        this.closeDelay = closeDelay;
    }
    /**
     * The platform uses this constructor when it re-creates the fragment, so every field keeps its
     * default and inlineVideo stays null.
     */
    public IncontentDialogFragment() {}
	   @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	        context = getActivity();
	        // Layouts and ids are resolved by name through getIdentifier. A name missing from the
	        // app's resources yields 0, and the lookups that follow would then fail.
	        View view = inflater.inflate(context.getResources().getIdentifier("vmax_incontent_dialog_fragment", "layout", context.getPackageName()), null);
	        videoView=(VideoView) view.findViewById(context.getResources().getIdentifier("incontentDialogFragmentVideo", "id", context.getPackageName()));
	        videoContainer = (FrameLayout) view.findViewById(context.getResources().getIdentifier("mVideoContainer", "id", context.getPackageName()));
	        smallScreenIcon = (ImageView) view.findViewById(context.getResources().getIdentifier("iv_vmax_smallscreen", "id", context.getPackageName()));
	        progressCountText = (TextView) view.findViewById(context.getResources().getIdentifier("progressCount", "id", context.getPackageName()));
	        skipLayout = (FrameLayout) view.findViewById(context.getResources().getIdentifier("skipLayout", "id", context.getPackageName()));
	        skipDelayLayout = (FrameLayout) view.findViewById(context.getResources().getIdentifier("skipdelayLayout", "id", context.getPackageName()));
	        skipText = (TextView) view.findViewById(context.getResources().getIdentifier("tv_skip_text", "id", context.getPackageName()));
	        progressBar = (ProgressBar) view.findViewById(context.getResources().getIdentifier("mediacontroller_progress", "id", context.getPackageName()));
	        // adKey must match a controller registered in AdRegistry; trackEvent and the click
	        // handler use ad without a null check.
	        ad = (VideoAdController) AdRegistry.getInstance().getControllers().get(adKey);
			
	        formatBuilder = new StringBuilder();
	        // The builder and formatter are shared by every remaining-time label update in
	        // setTimer, so setTimer depends on this method having run first.
	        formatter = new Formatter(formatBuilder, Locale.getDefault());
	        return view;
	    }
	    @Override
	    public void onActivityCreated(Bundle savedInstanceState) {
	        super.onActivityCreated(savedInstanceState);
	        // Re-created by the platform (e.g. on rotation) without the ad it played: close it.
	        if (inlineVideo == null) {
	        	dismiss();
	        	return;
	        }
	        init();
	        playVastVideoInFullScreen();

	    }
	    
	    public void initCloseBtn(final int delay) {
			if (delay >= 0) {
				Log.d("vmax", "Close Delay is greater than 0");
				// The timer runs one extra second past the delay, so a delay of 0 still runs a
				// one-second countdown before the skip button appears. A delay of 5 gives a 6000
				// ms timer with ticks about a second apart.
				skipTimer = new CountDownTimer((delay+1) * 1000, 1000) {
					public final void onTick(final long millisUntilFinished) {
						secondsRemaining = millisUntilFinished / 1000;
						if (progressBar != null) {
							// Progress grows by 10 per tick whatever the delay: after 3 ticks the
							// bar shows 30, and onFinish sets it to 100.
							final long progress = elapsedTicks * 10;
							progressBar.post(new Runnable() {
								public final void run() {
									progressBar.setProgress((int) progress);
								}
							});
						}
						skipText.setText(secondsRemaining + "");
						skipText.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.VISIBLE);
						skipDelayLayout.setVisibility(View.VISIBLE);
						skipLayout.setVisibility(View.GONE);
						// This counts down the remaining delay, which every dismiss path hands
						// back to inlineVideo. It stops at 0, since a negative delay hides skip.
						closeDelay = Math.max(closeDelay - 1, 0);
						elapsedTicks++;
					}
					// The countdown is over: the numeric countdown is hidden and the skip button
					// shown.
					public final void onFinish() {
						Log.i("vmax", "onfinish called ");
						if (progressBar != null) {
							progressBar.post(new Runnable() {
								public final void run() {
									progressBar.setProgress(100);
								}
							});
						}
						skipText.setVisibility(View.GONE);
						skipDelayLayout.setVisibility(View.GONE);
						skipLayout.setVisibility(View.VISIBLE);
					}
				}.start();
			} else
			{
				// A negative delay hides the countdown and the skip button alike, so the ad cannot
				// be skipped from this dialog.
				Log.d("vmax", "Close Delay is less than 0");
				skipText.setVisibility(View.GONE);
				skipDelayLayout.setVisibility(View.GONE);
				skipLayout.setVisibility(View.GONE);
			}
		}
	   @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        return new Dialog(getActivity(), getTheme()) {
	            @Override
	            public void onBackPressed() {
	            	// Back press returns the ad to inline playback at the current position,
	            	// carrying the close delay still left.
	            	inlineVideo.handleDialogDismiss("COLLAPSE_RESUME_VIDEO", videoView.getCurrentPosition(), closeDelay);
	            	dismiss();
	            }
	        };
	    }
	   
	   public void setTimer() {
			final Runnable runnable = new Runnable() {
				public void run() {
					try {
						// The loop runs on a worker thread and posts the remaining-time label once
						// a second until the timer is turned off, playback stops or the end is
						// reached. An IllegalStateException from the player ends the thread.
						do {
							progressCountText.post(new Runnable() {
								public void run() {
									// The label shows the time left, computed as duration minus
									// current position, as "Ad:(...)".
									progressCountText.setText("Ad:("
											+ Utility.stringForTime(videoView.getDuration()
													- videoView.getCurrentPosition(),
													formatBuilder, formatter) + ")");
								}
							});
							Thread.sleep(1000);
							
						} while (timerEnabled
								&& videoView.isPlaying()
								&& videoView.getCurrentPosition() < videoView
										.getDuration());
						return;
					} catch (IllegalStateException | InterruptedException e) {
						Log.d("vmax",
								"VIDEO ERROR OCCURED : "
										+ e.getMessage());
					}
				}
			};
			// Any exception from starting the thread is dropped, so the label simply stays
			// unchanged.
			try {
				new Thread(runnable).start();
			} catch (Exception ex) {
			}
		}
	    @Override
	    public void onStart() {
	        super.onStart();
	        Dialog dialog = getDialog();
	        if (dialog != null) {
	            dialog.getWindow().setBackgroundDrawable(null);
	            Window window = getDialog().getWindow();
	            WindowManager.LayoutParams windowParams = window.getAttributes();
	            // Setting dimAmount to 0 keeps the content behind the dialog undimmed even though
	            // FLAG_DIM_BEHIND is set, and the null background removes the dialog frame.
	            windowParams.dimAmount = 0.0f;
	            windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	            window.setAttributes(windowParams);
	        }
	    }
	 
	    @Override
	    public void onDestroyView() {
	        // The timers stop with the dialog, so they no longer track or touch its views.
	        if (skipTimer != null) skipTimer.cancel();
	        if (quartileTimer != null) quartileTimer.cancel();
	        super.onDestroyView();
	    }

	    @Override
	    public void onResume() {
	        android.view.WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
	        // Both dimensions are set to MATCH_PARENT on every resume, so the dialog fills the
	        // screen each time it comes back.
	        params.width = WindowManager.LayoutParams.MATCH_PARENT;
	        params.height = WindowManager.LayoutParams.MATCH_PARENT;
	        getDialog().getWindow().setAttributes(params);
	        super.onResume();
	    }
	    private void trackEvent(String quartile) {
			// called to mark completion of each quartile
			EventTracker tracker = new EventTracker();
			// The event name selects the ad's URL list, and the tracker receives that list as its
			// content.
			List<String> trackUrls = ad.getUrls(quartile);
			tracker.setContent(trackUrls);
		}
	    public void sendTrackRequest(int secondsUntilFinished, int duration) {
			Log.d("adi:", "millisUntilFinished" + secondsUntilFinished);
			Log.d("adi:", "duration/4" + (duration / 4));
			 // Remaining seconds are matched against integer fractions of the duration. With a 20
			 // s video, firstQuartile fires at 15, midpoint at 10 and thirdQuartile at 5. With a 2
			 // s video, 3*2/4 and 2/2 both equal 1, so the first branch wins and midpoint never
			 // fires.
			 if (secondsUntilFinished == 3*duration / 4) {
				trackEvent("firstQuartile");
				Log.d("vmax", "ELAPSED: QUATER NOTIFIED " + secondsUntilFinished);
			} else if (secondsUntilFinished == duration / 2) {
				trackEvent("midpoint");
				Log.d("vmax", "ELAPSED: MID POINT NOTIFIED " + secondsUntilFinished);
			}  else if (secondsUntilFinished == duration / 4) {
				trackEvent("thirdQuartile");
				Log.d("vmax", "ELAPSED: THIRD QUATER NOTIFIED " + secondsUntilFinished);
			} 

		}
	    public void init() {
	        videoContainer.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View view) {
	            	try {
		    			// A click first sends the ad's tracking URLs. If that throws, the error
		    			// URLs are sent instead, but only when an ad response exists.
		    			EventTracker tracker = new EventTracker();
		    				tracker.sendTrackingUrls(ad.getTrackingUrls());
		    		} catch (Exception ex) {
		    			try {
							EventTracker et = new EventTracker();
							if (ad
									.getAdResponse() != null) {
								et.trackError(ad
										.getErrorUrls());
							}
						} catch (Exception e) {
						}
		    		}
	            	String clickUrl = null;
	            	try {
	        			clickUrl = ad.getClickThroughUrl();
	        		} catch (Exception e) {
	        			e.printStackTrace();
	        		}

	        		// The browser opens only for a non-empty click-through URL when
	        		// AdLoader.canOpenBrowser allows it. Interaction and leave-app are reported
	        		// only after the activity has been started.
	        		if (!TextUtils.isEmpty(clickUrl) && AdLoader.canOpenBrowser(context)) {
	        			Intent intent = new Intent(Intent.ACTION_VIEW);
	        			intent.setData(Uri.parse(clickUrl));
	        			context.startActivity(intent);
	        			
	        			ad.reportInteraction();
	        			ad.reportLeaveApp();
	        		}
	            }
	        });
	        smallScreenIcon.setOnClickListener(new View.OnClickListener() {

	            public void onClick(View view) {
	            	// Being at the end (the video's duration) is treated as complete; any other
	            	// position resumes inline playback.
	            	if (videoDuration == videoView.getCurrentPosition()) {
							inlineVideo.handleDialogDismiss("COLLAPSE_VIDEO_COMPLETE",
									videoView.getCurrentPosition(), closeDelay);
							dismiss();
	            	} else {
	            		inlineVideo.handleDialogDismiss("COLLAPSE_RESUME_VIDEO",
	            				videoView.getCurrentPosition(), closeDelay);
	            		dismiss();
		            }
	            }
	        });
	        
	        
	        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	            @Override
	            public void onCompletion(MediaPlayer mp) {
	            	// The inline side reports the view and the dismissal (onVideoComplete).
	            	inlineVideo.handleDialogDismiss("VIDEO_COMPLETE",
	            			videoView.getCurrentPosition(), closeDelay);
			        dismiss();           
	            }
	        });
	        skipLayout.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View view) {
	            	// Skip ends the ad from full screen with its own action string, passing the
	            	// position and the close delay left.
	            	inlineVideo.handleDialogDismiss("VIDEO_DISSMISSED_IN_FULLSCREEN", videoView.getCurrentPosition(), closeDelay);
	            	
	            	dismiss();
	            }
	        });
	    }
	    
	    

	   
	    public void playVastVideoInFullScreen() {

	        // The path is trimmed before use, so surrounding whitespace from the ad response does
	        // not reach the player.
	        String path = videoPath.trim();
	        videoView.setVideoPath(path);

	        // Playback resumes where the inline player stopped. The skip countdown starts
	        // immediately afterwards, using the delay that is still left.
	        videoView.seekTo(seekPosition);
	        videoView.start();
	        
	        initCloseBtn(closeDelay);
	        // The quartile timer and the label thread start two seconds after playback, on the UI
	        // thread. The quartile timer lasts the full duration, so its remaining seconds count
	        // from the moment it starts, not from seekPosition.
	        videoView.postDelayed(new Runnable() {
				public void run() {
					quartileTimer = new CountDownTimer(
							videoView.getDuration(), 1 * 1000) {
						public final void onTick(final long millisUntilFinished) {
							// Milliseconds are truncated to whole seconds so they can be compared
							// exactly in sendTrackRequest.
							int secondsUntilFinished = ((int) millisUntilFinished) / 1000;
							sendTrackRequest(secondsUntilFinished,
									videoView.getDuration() / 1000);
						}

						public final void onFinish() {
						}
					};
					quartileTimer.start();
					setTimer();
				}
			}, 2000);
		}
	    
	    
	    /**
	     * Returns the full-screen player's current position, in milliseconds as VideoView reports
	     * it.
	     */
	    public int handlePause() {
	    	return videoView.getCurrentPosition();
	    }
}
