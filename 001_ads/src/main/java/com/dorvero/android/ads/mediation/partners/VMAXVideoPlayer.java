/*
 * Defines the video player that the ad controller drives: play, pause, seek in milliseconds,
 * duration, stop and path setting, plus PlayerCallback listeners for pause, resume, play,
 * completion and error.
 */
package com.dorvero.android.ads.mediation.partners;

public interface VMAXVideoPlayer {

	public void play();

	public void pause();

	public int getCurrentPosition();

	public void seekTo(int millisec);

	public int getDuration();

	public void stopPlayback();

	public void setVideoPath(String path);

	public void addPlayerCallback(PlayerCallback cb);

	public void removePlayerCallback(PlayerCallback cb);

	public static interface PlayerCallback {

		public void onPause();

		public void onResume();

		public void onCompleted();

		public void onPlay();

		public void onError();

	}

}
