/*
 * Plays one video from a URI through a MediaPlayer drawn onto this TextureView, and offers the
 * MediaController.MediaPlayerControl calls. setVideoURI creates and configures the player and
 * starts async preparation. The surface callbacks hand the texture to the player, whichever of the
 * two comes first. The internal listeners update the shared currentState/targetState fields and
 * then forward to listeners set by the caller. start, pause and seekTo act at once when the player
 * is ready; before that they only record the requested state or position, which onPrepared applies
 * later.
 */
package com.dorvero.android.ads.vast;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.widget.MediaController;

import java.io.IOException;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class VmaxNativeVastView extends TextureView  implements TextureView.SurfaceTextureListener, MediaController.MediaPlayerControl{

	String logTag = "Vmax";
    public SurfaceTexture surfaceTexture;
	public boolean isSurfaceAvailable = false;
	private Uri videoUri;
	private int duration;
	public boolean isFullScreen= false;

	/**
	 * currentState follows what the player has actually reached, while targetState holds what the
	 * caller last asked for. This lets start() called during preparation still begin playback once
	 * onPrepared runs.
	 */
	int currentState = STATE_IDLE;
	int targetState  = STATE_IDLE;
	
	// all the stuff we need for playing and showing a video
	MediaPlayer mediaPlayer = null;
	private int              videoWidth;
	private int              videoHeight;
	
	OnCompletionListener completionListener;
	private OnPreparedListener    preparedListener;
	private int              bufferPercentage;
	OnErrorListener errorListener;
	private int              seekWhenPrepared;  // recording the seek position while preparing
	private boolean          canPauseFlag;
	private boolean          canSeekBackwardFlag;
	private boolean          canSeekForwardFlag;
	Context context;
	
	
	/**
	 * The context is cast to Activity in every constructor, so each one needs an Activity context
	 * or it throws ClassCastException.
	 */
	public VmaxNativeVastView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;

		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) (VmaxNativeVastView.this.context)).getWindowManager()
				.getDefaultDisplay().getMetrics(metrics);

		initVideoView(context);
		setSurfaceTextureListener(this);		
	}
	
	public VmaxNativeVastView(Context context) {
		super(context);
		this.context = context;
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) (VmaxNativeVastView.this.context)).getWindowManager()
				.getDefaultDisplay().getMetrics(metrics);

		initVideoView(context);
		setSurfaceTextureListener(this);
	}

	public VmaxNativeVastView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) (VmaxNativeVastView.this.context)).getWindowManager()
				.getDefaultDisplay().getMetrics(metrics);

		initVideoView(context);
		setSurfaceTextureListener(this);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public VmaxNativeVastView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.context = context;
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) (VmaxNativeVastView.this.context)).getWindowManager()
				.getDefaultDisplay().getMetrics(metrics);

		initVideoView(context);
		setSurfaceTextureListener(this);
	}
	
	/**
	 * Only in portrait full screen does the view fit the video's aspect ratio. For example, a
	 * 1920x1080 video in a 1080x1920 space gives 1920*1920 > 1080*1080, so height becomes
	 * 1080*1080/1920 = 607 and width stays 1080.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		Configuration config = context.getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT && isFullScreen) {
			
			int width = getDefaultSize(videoWidth, widthMeasureSpec);
			int height = getDefaultSize(videoHeight, heightMeasureSpec);
	        if (videoWidth > 0 && videoHeight > 0)
	        {

	            if ( videoWidth * height  > width * videoHeight )
	            {
	            	height = width * videoHeight / videoWidth;
	            }
	            else if ( videoWidth * height  < width * videoHeight )
	            {
	                width = height * videoWidth / videoHeight;
	            }         
	        }
	        setMeasuredDimension(width, height);
		} else {
			setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
		}
			
	}
	
	public void setFullScreen(boolean isFullScreen) {
		this.isFullScreen = isFullScreen;
	}
	
	/**
	 * Wraps the texture in a Surface for the player. If setVideoURI has not created the player
	 * yet, the null dereference is caught by the last catch and both states become STATE_ERROR.
	 * setVideoURI covers the opposite order by attaching the surface itself when
	 * isSurfaceAvailable is set.
	 */
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture texture,
			int width, int height) {		
		try {
			isSurfaceAvailable = true;
			surfaceTexture = texture;
			Surface surface = new Surface(surfaceTexture);
			mediaPlayer.setSurface(surface);
		} catch (IllegalArgumentException e) {
			currentState = STATE_ERROR;
			targetState = STATE_ERROR;
		} catch (IllegalStateException e) {
			currentState = STATE_ERROR;
			targetState = STATE_ERROR;			
		} catch (Exception e) {
			currentState = STATE_ERROR;
			targetState = STATE_ERROR;
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture texture,
			int width, int height) {
		surfaceTexture = texture;
	}

	/**
	 * Returning false leaves releasing the SurfaceTexture to this code rather than to TextureView.
	 */
	@Override
	public boolean onSurfaceTextureDestroyed(
			SurfaceTexture texture) {
		surfaceTexture = texture;
		isSurfaceAvailable = false;
		return false;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture texture) {
		surfaceTexture = texture;
	}
	
	private void initVideoView(Context context) {
			videoWidth = 0;
			videoHeight = 0;
			setFocusable(true);
			setFocusableInTouchMode(true);
			requestFocus();
			currentState = STATE_IDLE;
			targetState  = STATE_IDLE;
			this.context = context;
		}

	public void setVideoPath(String path) {
		setVideoURI(Uri.parse(path));
	}

	public void setVideoURI(Uri uri) {
		setVideoURI(uri, null);
	}

	/**
	 * A player is built only when none exists. A second call while one is alive stores the new URI
	 * but does not load it until stopPlayback has nulled the player.
	 */
	public void setVideoURI(Uri uri, Map<String, String> headers) {
		videoUri = uri;
		seekWhenPrepared = 0;
		requestLayout();
		invalidate();
		try {
			Log.i("vmax", "prepareMedia");
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				if (isSurfaceAvailable) { mediaPlayer.setSurface(new Surface(surfaceTexture)); }
				mediaPlayer
						.setOnPreparedListener(internalPreparedListener);
         mediaPlayer
						.setOnVideoSizeChangedListener(videoSizeListener);
         
         // -1 marks the duration as unknown until getDuration reads it in a playback state.
         duration = -1;
         mediaPlayer
						.setOnCompletionListener(internalCompletionListener);
         mediaPlayer.setOnErrorListener(internalErrorListener);
         mediaPlayer
						.setOnBufferingUpdateListener(bufferingUpdateListener);
         bufferPercentage = 0;
         // An IOException from setDataSource is only printed, and preparation is still attempted
         // afterwards.
         try {
						mediaPlayer.setDataSource(context, videoUri);
					} catch (IOException e) {
						e.printStackTrace();
					}
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mediaPlayer.prepareAsync();

				// Staying in STATE_PREPARING keeps isInPlaybackState false, so start, pause and
				// seekTo only record their intent until onPrepared runs.
				currentState = STATE_PREPARING;
			}
		} catch (Exception e) {
			Log.i("vmax", "prepareMedia Exception");
			e.printStackTrace();
			currentState = STATE_ERROR;
			targetState = STATE_ERROR;
		}
	}

	/**
	 * Nulling the player lets the next setVideoURI build a fresh one.
	 */
	public void stopPlayback() {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;

			currentState = STATE_IDLE;
			targetState = STATE_IDLE;
		}
	}
    
	/**
	 * Keeps the decoded frame size that onMeasure uses for aspect fitting.
	 */
	private MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			videoWidth = mp.getVideoWidth();
			videoHeight = mp.getVideoHeight();
		}
	};

	public void setOnPreparedListener(OnPreparedListener p) {
		this.preparedListener = p;
	}

	public void setOnCompletionListener(OnCompletionListener l) {
		completionListener = l;
	}

	public void setOnErrorListener(OnErrorListener l) {
		errorListener = l;
	}

	//************************
	// private STATES
	// **************************
	private static final int STATE_ERROR 	  = -1;
	private static final int STATE_IDLE		  =  0;
	private static final int STATE_SUSPEND   =  6;
	private static final int STATE_RESUME	  =  7;
	private static final int STATE_STOP	  =  8;
	
	private static final int STATE_PREPARING =  1;
	private static final int STATE_PREPARED =  2;
	private static final int STATE_PLAYING   =  3;
	private static final int STATE_PAUSED	  =  4;
	private static final int STATE_COMPLETED =  5;

	/**
	 * The state is set to PREPARED first so the seekTo and start calls below reach the player. The
	 * caller's listener runs before the frame size is read. A pending seek is applied, and
	 * playback starts only if start() was requested earlier.
	 */
	private OnPreparedListener internalPreparedListener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			currentState = STATE_PREPARED;
			
			Log.d(logTag, "OnPreparedListener: ");
			canSeekForwardFlag = true;
			canPauseFlag = canSeekBackwardFlag = true;
			

			if (preparedListener != null) {
				preparedListener.onPrepared(mediaPlayer);
			}

			videoWidth = mp.getVideoWidth();
			videoHeight = mp.getVideoHeight();
			int seekToPosition = seekWhenPrepared;
			if (seekToPosition != 0) { seekTo(seekToPosition); }
			
			if ((videoWidth != 0) && (videoHeight != 0)) {
				if (targetState == STATE_PLAYING) {
					start();
					return;
				}
				if (!isPlaying() && seekToPosition == 0 && getCurrentPosition() > 0) {
					return;
				}
			} else if (targetState == STATE_PLAYING) {
				start();
			}
		}
	};

	/**
	 * Both states become COMPLETED. That still counts as a playback state, so seekTo and start act
	 * on the finished player directly.
	 */
	private OnCompletionListener internalCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			currentState = STATE_COMPLETED;
			targetState = STATE_COMPLETED;
			
			if (completionListener != null) {
				completionListener.onCompletion(mediaPlayer);
			}
		}
	};

	/**
	 * The caller's listener gets the first chance, and returning true from it suppresses the
	 * dialog. Otherwise a dialog is shown only while the view is attached to a window, and its OK
	 * button is reported to the completion listener. Returning true stops MediaPlayer from calling
	 * its own completion listener after an error.
	 */
	private OnErrorListener internalErrorListener = new MediaPlayer.OnErrorListener() {
		public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
			Log.d(logTag, "Error: " + framework_err + "," + impl_err);
			currentState = STATE_ERROR;
			targetState = STATE_ERROR;
			if (errorListener != null) {
				if (errorListener.onError(mediaPlayer, framework_err,
						impl_err)) {
					return true;
				}
			}
			if (getWindowToken() != null) {
				VmaxNativeVastView.this.context.getResources();
				String message;

				message = "error message";

				new AlertDialog.Builder(context)
						.setTitle("Video")
						.setMessage(message)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int whichButton) {

										if (completionListener != null) {
											
											completionListener.onCompletion(mediaPlayer);
										}
									}
								}).setCancelable(false).show();
			}
			return true;
		}
	};

	private OnBufferingUpdateListener bufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			bufferPercentage = percent;
		}
	};
	
	  @Override
	  public boolean onTrackballEvent(MotionEvent ev) {
	    return false;
	  }

	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	    return super.onKeyDown(keyCode, event);
	  }
	  
	/**
	 * targetState is set even when the player is not ready, so onPrepared can start playback
	 * later.
	 */
	public void start() {
		if (isInPlaybackState()) {
			Log.i("vmax", "mediaplayer start: ");
			mediaPlayer.start();
			currentState = STATE_PLAYING;
		}
		targetState = STATE_PLAYING;
	}

	/**
	 * Pauses only when the player is ready and actually playing; the PAUSED target is recorded in
	 * every case.
	 */
	public void pause() {
		if (isInPlaybackState() && mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				Log.i("vmax", "mediaplayer pause: ");
				mediaPlayer.pause();
				currentState = STATE_PAUSED;
			}
		}
		targetState = STATE_PAUSED;
	}

	/**
	 * Releases the player and ends in STATE_STOP. With the player null, isInPlaybackState returns
	 * false until setVideoURI builds a new one.
	 */
	public void suspend() {
		if (isInPlaybackState()) {
			if (mediaPlayer != null) {
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
				currentState = STATE_IDLE;
			}
			currentState = STATE_STOP;
			Log.w(logTag, "Unable to suspend video. Release MediaPlayer.");
		}
	}

	public void resume() {
		if ((mediaPlayer != null) && (currentState == STATE_SUSPEND)) {
			Log.w(logTag, "Unable to resume video");
			return;
		}
	}

	/**
	 * The first positive duration is cached. Outside a playback state the cache resets to -1, so
	 * it is read again later.
	 */
	public int getDuration() {
		if (isInPlaybackState()) {
			if (duration > 0) {
				return duration;
			}
			if (mediaPlayer != null) {
				duration = mediaPlayer.getDuration();
			}
			return duration;
		}
		duration = -1;
		return duration;
	}

	/**
	 * Returns 0 when the player is not ready or throws IllegalStateException.
	 */
	public int getCurrentPosition() {
		if (isInPlaybackState()) {
			try {
				if (mediaPlayer == null) {
					return 0;
				}
				return mediaPlayer.getCurrentPosition();
			} catch (IllegalStateException e) {
				return 0;
			}
		}
		return 0;
	}

	/**
	 * Before preparation the position is kept for onPrepared to apply. For example, seekTo(5000)
	 * while preparing stores 5000; onPrepared then calls seekTo(5000) in PREPARED state, which
	 * reaches the player and clears the stored value.
	 */
	public void seekTo(int msec) {
		if (isInPlaybackState()) {
			Log.i("vmax", "mediaplayer seekTo: ");
			mediaPlayer.seekTo(msec);
			seekWhenPrepared = 0;
		} else {
			seekWhenPrepared = msec;
		}
	}

	public boolean isPlaying() {
		if (isInPlaybackState() && mediaPlayer.isPlaying()) { return true; }
		return false;
	}

	/**
	 * The value comes from bufferingUpdateListener and is reported as 0 when no player exists.
	 */
	public int getBufferPercentage() {
		if (mediaPlayer != null) { return bufferPercentage; }
		return 0;
	}

	private boolean isInPlaybackState() {
		if (mediaPlayer == null || currentState == STATE_ERROR
				|| currentState == STATE_IDLE
				|| currentState == STATE_PREPARING) { 
			return false; 
			}
		return true;
	}

	public boolean canPause() { return canPauseFlag; }

	public boolean canSeekBackward() { return canSeekBackwardFlag; }

	public boolean canSeekForward() { return canSeekForwardFlag; }

	 @Override
	  public int getAudioSessionId() {
	    return 0;
	  }

	  /**
	   * Requires setVideoURI to have created the player. The same level is applied to both
	   * channels.
	   */
	  public void setVolume(float level) {
	    mediaPlayer.setVolume(level, level);
	  }
	  
	  /**
	   * STATE_RESUME counts as a playback state, so after this call start, seekTo and getDuration
	   * act on the player directly.
	   */
	  public void setStatesReset() {
		  currentState = STATE_RESUME;
		  targetState = STATE_RESUME;
	  }


}
