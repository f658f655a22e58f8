package com.braletor.ad.model;

/**
 * The ad server's download address for a site: {"android_url": …}.
 */
public class ChannelBean {
    private String android_url;

    public String getAndroid_url() {
        return android_url;
    }
}
