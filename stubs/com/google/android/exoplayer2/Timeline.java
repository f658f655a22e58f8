package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer 2's timeline type (no timeline is built here).
 */
public class Timeline {
}
