package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer 2's track selector (nothing is decoded here).
 */
public class DefaultTrackSelector {
}
