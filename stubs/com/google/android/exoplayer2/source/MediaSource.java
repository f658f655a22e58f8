package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

/**
 * Stand-in for ExoPlayer 2's media source: where the media is and how it is fetched.
 */
public class MediaSource {

    public final Uri uri;
    public final DefaultHttpDataSourceFactory dataSourceFactory;

    MediaSource(Uri uri, DefaultHttpDataSourceFactory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }
}
