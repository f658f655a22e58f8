package com.google.android.exoplayer2.source;

/**
 * Stand-in for ExoPlayer 2's track groups type (nothing is decoded here).
 */
public class TrackGroupArray {
}
