package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer 2's track selections type (nothing is decoded here).
 */
public class TrackSelectionArray {
}
