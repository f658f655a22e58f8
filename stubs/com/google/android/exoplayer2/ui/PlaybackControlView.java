package com.google.android.exoplayer2.ui;

/**
 * Stand-in for ExoPlayer 2's playback controls: the stand-in view has none to show.
 */
public class PlaybackControlView {

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }
}
