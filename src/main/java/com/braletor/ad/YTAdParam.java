/*
 * Holds ad request settings: play time, sex, screen orientation, auto-close flag, a pass-through
 * ext string and a channel id. Instances are created only through Builder. Its build() reads sex
 * and channel from the ext JSON when ext is non-empty, then copies every builder field into a new
 * object. Ext, time and channel keep public setters, so they can still change after build.
 */
package com.braletor.ad;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class YTAdParam {
    /**
     * Stays -1 unless the builder or setTime supplies a value.
     */
    private long time = -1;//播放时间
    private int sex = 0;//性别

    private int orientation = 1;// 1竖屏 2横屏

    private boolean isAutoClose;//是否自动关闭

    private String ext;//透传参数
    private String channel;//媒体渠道id

    /**
     * Private, so Builder.build() is the only way to create an instance.
     */
    private YTAdParam() {
    }

    public void setExt(String ext) {
        this.ext = ext;
    }


    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Remaps the input code: 0 becomes 1, 1 becomes 2, and any other value becomes 0.
     */
    private void setSex(int sex) {
        if (sex == 0) {
            this.sex = 1;
        } else if (sex == 1) {
            this.sex = 2;
        } else {
            this.sex = 0;
        }
    }

    public int getSex() {
        return sex;
    }

    private void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }

    private void setAutoClose(boolean autoClose) {
        isAutoClose = autoClose;
    }

    public boolean isAutoClose() {
        return isAutoClose;
    }

    public String getExt() {
        return ext;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    public static class Builder {
        /**
         * Defaults to 1, which setSex stores as 2 when ext does not replace it.
         */
        private int sex = 1;
        private String channel;
        private String ext;
        private int orientation = 1;// 1竖屏 2横屏
        private boolean isAutoClose;//是否自动关闭
        private long time = -1;

        public Builder() {

        }

        public Builder setExt(String ext) {
            this.ext = ext;
            return this;
        }


        public Builder setTime(long time) {
            this.time = time;
            return this;
        }


        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }


        public Builder setAutoClose(boolean autoClose) {
            isAutoClose = autoClose;
            return this;
        }


        public YTAdParam build() {
            YTAdParam param = new YTAdParam();

            try {
                // An empty or null ext skips parsing, so sex and channel keep the builder's
                // values.
                if (!TextUtils.isEmpty(ext)) {
                    JSONObject jsonObject = new JSONObject(ext);
                    // A missing "sex" key gives 0, which is stored as 1, and a missing "channel"
                    // gives an empty string. Malformed JSON throws in the constructor before
                    // either field is assigned.
                    sex = jsonObject.optInt("sex");
                    channel = jsonObject.optString("channel");
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
            // These copies run whether or not parsing failed.
            param.setExt(ext);
            param.setSex(sex);
            param.setChannel(channel);
            param.setOrientation(orientation);
            param.setAutoClose(isAutoClose);
            param.setTime(time);
            return param;
        }
    }

}
