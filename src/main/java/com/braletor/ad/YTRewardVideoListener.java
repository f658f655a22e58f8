/*
 * Callbacks the reward video screen reports to its host, covering readiness and completion with
 * the video URL, close and download taps, and playback errors.
 */
package com.braletor.ad;

public interface YTRewardVideoListener {

    //视频加载完成，等待播放，可以播放

    void readyToPlay(String url);

    //下载开始准备
    void downloadPrepare();

    //下载完成
    void downLoadComplete();

    //正在下载
    void downLoading();

    //正在播放
    void playing();

    //播放完成
    void playCompleted(String url);

    //关闭事件
    void clickClose();

    //点击跳转下载，isDownload为false时表示应用已安装、直接打开
    void clickDownload(boolean isDownload, String url);

    //错误
    void error(String message);

}
