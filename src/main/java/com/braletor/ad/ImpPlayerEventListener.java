/*
 * Base ExoPlayer event listener that writes most player callbacks to LogUtils: timeline reason,
 * loading flag, repeat and shuffle mode, error message, position discontinuity and playback
 * parameters. The track, seek and player-state callbacks have empty bodies, so subclasses override
 * only the events they act on.
 */
package com.braletor.ad;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * Declared abstract even though every callback has a body, so it can only be used through a
 * subclass.
 */
public abstract class ImpPlayerEventListener implements Player.EventListener {

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest,
                                  int reason) {

        LogUtils.d("onTimelineChanged = " + reason);

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups,
                                TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        LogUtils.d("onLoadingChanged = " + isLoading);
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        LogUtils.d("repeatMode = " + repeatMode);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        LogUtils.d( "shuffleModeEnabled = " + shuffleModeEnabled);

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // A null error is skipped instead of being logged.
        if (error != null) {
            LogUtils.d("onPlayerError =" + error.getMessage());
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {


        // There is no separator between the label and the reason, so reason 1 logs as
        // "onPositionDiscontinuity1".
        LogUtils.d("onPositionDiscontinuity" + reason);


    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        // Null parameters return early, so nothing is logged for them.
        if (playbackParameters == null) {

            return;
        }

        // For example, pitch 1.0 and speed 1.5 log "PlaybackParameters: pitch = 1.0-speed=1.5-".
        LogUtils.d("PlaybackParameters: pitch = " + playbackParameters.pitch + "-" +
                "speed=" + playbackParameters.speed + "-");


    }

    @Override
    public void onSeekProcessed() {
    }


    /**
     * Empty here, so a subclass that reacts to play, pause or buffering state must override it.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady,
                                     int playbackState) {

    }
}
