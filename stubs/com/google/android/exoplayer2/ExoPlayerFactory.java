package com.google.android.exoplayer2;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

/**
 * Stand-in for ExoPlayer 2's player factory.
 */
public class ExoPlayerFactory {

    /**
     * Every argument is ignored here, unlike in ExoPlayer.
     */
    public static ExoPlayer newSimpleInstance(DefaultRenderersFactory renderersFactory,
                                              DefaultTrackSelector trackSelector, DefaultLoadControl loadControl) {
        return new ExoPlayer();
    }
}
