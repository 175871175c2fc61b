/*
 * Wraps the platform video view so it keeps the MediaPlayer handed over when the video is
 * prepared, which lets setVolume mute or unmute playback. The player is only captured inside
 * setOnPreparedListener, so setVolume does nothing until that listener has been set and the video
 * has been prepared.
 */
package com.dorvero.android.ads.vast;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The VideoView of the VAST billboard layout. It keeps the MediaPlayer handed to the prepared
 * listener, so setVolume can mute and unmute the playing video.
 */
public class VastVideoView extends VideoView {

    /**
     * Stays null until the wrapped prepared listener runs, and that is the only place it is set.
     */
    private MediaPlayer player;

    public VastVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnPreparedListener(final MediaPlayer.OnPreparedListener listener) {
        // The caller's listener is wrapped so the player is stored before the caller hears of it.
        // A null listener still installs the wrapper, so the player is captured even when nobody
        // else listens.
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                player = mp;
                if (listener != null) {
                    listener.onPrepared(mp);
                }
            }
        });
    }

    /**
     * 0 mutes, 1 is full volume. Does nothing before the video is prepared.
     */
    public void setVolume(float volume) {
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }
}
