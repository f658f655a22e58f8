package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2's HTTP data source: it opens a media address with the given user agent.
 */
public class DefaultHttpDataSourceFactory {

    private final String userAgent;

    public DefaultHttpDataSourceFactory(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getUserAgent() {
        return userAgent;
    }
}
