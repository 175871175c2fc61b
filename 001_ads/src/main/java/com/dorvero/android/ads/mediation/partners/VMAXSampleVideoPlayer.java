/*
 * Wraps VideoView with a playing/paused state so that listeners hear each start, pause, completion
 * and error once. play and pause always reach the VideoView but notify listeners only when the
 * state changes. Loading a path or stopping clears both flags, so the next play counts as a fresh
 * start. Listeners are called over a copy of the list, so one may remove itself while it is being
 * notified.
 */
package com.dorvero.android.ads.mediation.partners;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * The VideoView player of layout vmax_fragment_video (id vmax_sampleVideoPlayer), used when the app
 * gives no player. play fires onPlay, or onResume after a pause, once per start.
 */
public class VMAXSampleVideoPlayer extends VideoView implements VMAXVideoPlayer {

	private final List<PlayerCallback> callbacks = new ArrayList<PlayerCallback>();
	/**
	 * Never both true; completion, an error, a new path or a stop clears both.
	 */
	private boolean playing, paused;

	public VMAXSampleVideoPlayer(Context context) {
		super(context);
		init();
	}

	public VMAXSampleVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				playing = paused = false;
				for (PlayerCallback callback : new ArrayList<PlayerCallback>(callbacks))
					callback.onCompleted();
			}
		});
		setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				playing = paused = false;
				for (PlayerCallback callback : new ArrayList<PlayerCallback>(callbacks))
					callback.onError();
				// Returning true marks the error as handled, so VideoView does not show its own
				// error dialog.
				return true;
			}
		});
	}

	@Override
	public void play() {
		start();
		if (playing)
			return;
		playing = true;
		// Read before paused is cleared, so a pause followed by play reports onResume.
		boolean resumed = paused;
		paused = false;
		for (PlayerCallback callback : new ArrayList<PlayerCallback>(callbacks)) {
			if (resumed)
				callback.onResume();
			else
				callback.onPlay();
		}
	}

	@Override
	public void pause() {
		super.pause();
		if (!playing)
			return;
		playing = false;
		paused = true;
		for (PlayerCallback callback : new ArrayList<PlayerCallback>(callbacks))
			callback.onPause();
	}

	@Override
	public void setVideoPath(String path) {
		playing = paused = false;
		super.setVideoPath(path);
	}

	@Override
	public void stopPlayback() {
		playing = paused = false;
		super.stopPlayback();
	}

	@Override
	public void addPlayerCallback(PlayerCallback cb) {
		callbacks.add(cb);
	}

	@Override
	public void removePlayerCallback(PlayerCallback cb) {
		callbacks.remove(cb);
	}
}
