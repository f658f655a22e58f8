package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

/**
 * Stand-in for ExoPlayer 2's progressive media source builder.
 */
public class ExtractorMediaSource {

    public static class Factory {
        private final DefaultHttpDataSourceFactory dataSourceFactory;

        public Factory(DefaultHttpDataSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /**
         * Here it stores both; ExoPlayer's also extracts the media.
         */
        public MediaSource createMediaSource(Uri uri) {
            return new MediaSource(uri, dataSourceFactory);
        }
    }
}
