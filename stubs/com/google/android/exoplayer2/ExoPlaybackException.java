package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2's playback error, wrapping what made the source fail.
 */
public class ExoPlaybackException extends Exception {

    public ExoPlaybackException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
