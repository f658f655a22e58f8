/*
 * Holds the ad app and slot ids used to load ads and the integer state codes that SplashActivity
 * packs into JSON for Helper.CallBackLua. It also names the SharedPreferences file that stores the
 * splash settings. Reward states fall between 1 and 13 and splash states between 51 and 73. Both
 * error codes are -999 and both OK codes are 0.
 */
package com.renlelia.paohuzi.csj;

public class AdConstants {
    /**
     * APP_ID goes to TTAdManagerHolder.init and into every callback JSON. CODE_ID_SPASH is the
     * splash slot used when SharedPreferences has no "codeId", and it is also the value written as
     * "codeId" in every callback JSON.
     */
    public static String APP_ID = "YOUR_CSJ_APP_ID";
    public static String CODE_ID = "YOUR_CSJ_REWARD_CODE_ID";
    public static String CODE_ID_SPASH = "YOUR_CSJ_SPLASH_CODE_ID";
    /**
     * 视频播放完成回调
     */
    public static final int REWARD_VIDEO_COMPLETE = 4;
    /**
     * 视频播放时关闭回调
     */
    public static final int REWARD_CLOSE = 3;
    /**
     * 视频播放时点击
     */
    public static final int REWARD_VIDEOBAR_CLICK = 2;
    /**
     * 开始播放
     */
    public static final int REWARD_SHOW = 1;
    /**
     * 视频播放完成奖励验证回调
     */
    public static final int REWARD_VIDEO_REWARD_VERIFY = 5;
    /**
     * 视频缓存成功回调
     */
    public static final int REWARD_VIDEO_CACHED = 7;
    public static final int REWARD_ERROR = -999;
    /**
     * 视频加载失败
     */
    public static final int REWARD_LOAD_ERROR = 6;
    public static final int REWARD_VIDEO_ERROR = 8;
    public static final int REWARD_OK = 0;
    public static final int SPLASH_CLICK = 52;
    public static final int SPLASH_SHOW = 51;
    public static final int SPLASH_CODE_OK = 0;
    public static final int SPLASH_CODE_ERROR = -999;

    /**
     * 视频播放完成奖励验证回调
     */
    public static final int SPLASH_VIDEO_REWARD_VERIFY = 55;
    /**
     * 视频播放完成回调
     */
    public static final int SPLASH_VIDEO_COMPLETE = 54;
    /**
     * 视频播放时关闭回调
     */
    public static final int SPLASH_CLOSE = 53;
    /**
     * 加载失败回调
     */
    public static final int SPLASH_LOAD_ERROR = 56;
    /**
     * 开屏超时
     */
    public static final int SPLASH_TIMEOUT = 57;
    /**
     * 点击跳过
     */
    public static final int SPLASH_STATE_SKIP = 58;
    /**
     * 视频播放完成
     */
    public static final int SPLASH_STATE_OVER = 59;
    /**
     * 下载失败
     */
    public static  final  int  SPLASH_STATE_DOWN_FAILED = 71;
    /**
     * 下载完成
     */
    public static  final  int  SPLASH_STATE_DOWN_FINISHED = 72;
    /**
     * 下载完成激活
     */
    public static  final  int  SPLASH_STATE_DOWN_INSTALLED = 73;

    /**
     * 下载失败
     */
    public static  final  int  REWARD_DOWN_FAILED= 11;
    /**
     * 下载完成
     */
    public static  final  int  REWARD_DOWN_FINISHED = 12;
    /**
     * 下载完成激活
     */
    public static  final  int  REWARD_DOWN_INSTALLED = 13;


    /**
     * Name of the private SharedPreferences file. SplashActivity reads its ad settings from it and
     * writes the ad's start time, end time and completion flag back to it.
     */
    public static final String SHARE_AD = "ad_advertise";
}
