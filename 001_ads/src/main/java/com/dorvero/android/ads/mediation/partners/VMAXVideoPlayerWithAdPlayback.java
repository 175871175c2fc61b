/*
 * Lets IMA drive one VMAXVideoPlayer for both ads and content. isAdDisplayed is the shared switch:
 * loadAd, playAd and pauseContentForAdPlayback set it, and resumeContentAfterAdPlayback clears it.
 * It decides whether completions and errors go to IMA callbacks or to the content listener,
 * whether content progress is reported, and which saved position is used. init must run before the
 * getters return the ad player or the progress provider.
 */
package com.dorvero.android.ads.mediation.partners;

import android.util.Log;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares one VMAXVideoPlayer between the content and IMA ads: gives IMA a VideoAdPlayer and the
 * content's progress, keeps the content position while an ad plays, and tells the listener when
 * the content (not an ad) completes.
 */
public class VMAXVideoPlayerWithAdPlayback {

	public interface OnContentCompleteListener {
		public void onContentComplete();
	}

	private final VMAXVideoPlayer videoPlayer;
	private final ViewGroup adUiContainer;
	private final List<VideoAdPlayer.VideoAdPlayerCallback> adCallbacks = new ArrayList<VideoAdPlayer.VideoAdPlayerCallback>();
	private VideoAdPlayer videoAdPlayer;
	private ContentProgressProvider contentProgressProvider;
	private OnContentCompleteListener onContentCompleteListener;
	private String contentVideoPath;
	private boolean isAdDisplayed;
	private int savedContentPosition;
	private int savedAdPosition;

	public VMAXVideoPlayerWithAdPlayback(VMAXVideoPlayer videoPlayer, ViewGroup adUiContainer) {
		this.videoPlayer = videoPlayer;
		this.adUiContainer = adUiContainer;
	}

	/**
	 * Calling init twice registers a second player callback, so every completion would be reported
	 * twice.
	 */
	public void init() {
		videoAdPlayer = new VideoAdPlayer() {
			@Override
			public void loadAd(String url) {
				isAdDisplayed = true;
				// Replaces whatever source the player held, so the content position survives only
				// if pauseContentForAdPlayback saved it first.
				videoPlayer.setVideoPath(url);
			}

			@Override
			public void playAd() {
				isAdDisplayed = true;
				videoPlayer.play();
			}

			@Override
			public void pauseAd() {
				videoPlayer.pause();
			}

			@Override
			public void resumeAd() {
				videoPlayer.play();
			}

			@Override
			public void stopAd() {
				videoPlayer.stopPlayback();
			}

			@Override
			public void addCallback(VideoAdPlayerCallback callback) {
				adCallbacks.add(callback);
			}

			@Override
			public void removeCallback(VideoAdPlayerCallback callback) {
				adCallbacks.remove(callback);
			}
		};
		contentProgressProvider = new ContentProgressProvider() {
			@Override
			public VideoProgressUpdate getContentProgress() {
				// While an ad plays, the player's position belongs to the ad, so content progress
				// reads as not ready; a duration of zero or less means the content is not prepared
				// yet.
				if (isAdDisplayed || videoPlayer.getDuration() <= 0)
					return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
				return new VideoProgressUpdate(videoPlayer.getCurrentPosition(), videoPlayer.getDuration());
			}
		};
		videoPlayer.addPlayerCallback(new VMAXVideoPlayer.PlayerCallback() {
			@Override
			public void onCompleted() {
				// Ad completion goes only to IMA; content completion goes only to the listener,
				// which may be unset.
				if (isAdDisplayed) {
					for (VideoAdPlayer.VideoAdPlayerCallback callback : new ArrayList<VideoAdPlayer.VideoAdPlayerCallback>(adCallbacks))
						callback.onEnded();
				} else if (onContentCompleteListener != null) {
					onContentCompleteListener.onContentComplete();
				}
			}

			@Override
			public void onError() {
				if (isAdDisplayed) {
					for (VideoAdPlayer.VideoAdPlayerCallback callback : new ArrayList<VideoAdPlayer.VideoAdPlayerCallback>(adCallbacks))
						callback.onError();
				}
			}

			@Override
			public void onPlay() {
			}

			@Override
			public void onPause() {
			}

			@Override
			public void onResume() {
			}
		});
	}

	public void setOnContentCompleteListener(OnContentCompleteListener listener) {
		onContentCompleteListener = listener;
	}

	public void setContentVideoPath(String path) {
		contentVideoPath = path;
	}

	/**
	 * Keeps the content position and stops the content so the ad can load on the same player.
	 */
	public void pauseContentForAdPlayback() {
		// Taken before stopPlayback, while the content is still loaded.
		savedContentPosition = videoPlayer.getCurrentPosition();
		// Set before stopping, so progress queries already answer not ready.
		isAdDisplayed = true;
		videoPlayer.stopPlayback();
	}

	/**
	 * Plays the content from the kept position; without a content path only the ad state ends.
	 */
	public void resumeContentAfterAdPlayback() {
		// Cleared even when there is no content path, so later completions go to the content
		// listener.
		isAdDisplayed = false;
		if (contentVideoPath == null || contentVideoPath.isEmpty()) {
			Log.w("vmax", "No content URL specified.");
			return;
		}
		videoPlayer.setVideoPath(contentVideoPath);
		// The seek follows setVideoPath, so the new source starts at the kept position rather than
		// at 0.
		videoPlayer.seekTo(savedContentPosition);
		videoPlayer.play();
	}

	/**
	 * Example: if called during an ad at 4000 ms, only savedAdPosition changes, and the content
	 * position stays as pauseContentForAdPlayback left it.
	 */
	public void savePosition() {
		if (isAdDisplayed)
			savedAdPosition = videoPlayer.getCurrentPosition();
		else
			savedContentPosition = videoPlayer.getCurrentPosition();
	}

	public void restorePosition() {
		// With nothing saved, the matching field is 0, so the player seeks to the start.
		videoPlayer.seekTo(isAdDisplayed ? savedAdPosition : savedContentPosition);
	}

	public VideoAdPlayer getVideoAdPlayer() {
		return videoAdPlayer;
	}

	public ViewGroup getAdUiContainer() {
		return adUiContainer;
	}

	public ContentProgressProvider getContentProgressProvider() {
		return contentProgressProvider;
	}

	public boolean getIsAdDisplayed() {
		return isAdDisplayed;
	}
}
