/*
 * Data holder for the server's list of video ads; each entry carries an integer id and the address
 * of its video.
 */
package com.braletor.ad.model;

import java.util.List;

/**
 * The ad server's video ads: {"video_ads": [{"id": …, "url": …}]}.
 */
public class YTAdBean {
    private List<VideoAdsBean> video_ads;

    public List<VideoAdsBean> getVideo_ads() {
        return video_ads;
    }

    public static class VideoAdsBean {
        private int id;
        private String url;

        public int getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }
    }
}
