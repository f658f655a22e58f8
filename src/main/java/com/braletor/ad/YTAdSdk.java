/*
 * Static SDK entry point that holds the context, listener, parameters and ad data shared by the
 * whole SDK. init must run first because download, toasts and notifications all use sContext.
 * download() refuses to start while a download is running, creates the target APK file and tells
 * the listener, then startDownload cancels any earlier transfer and creates a fresh notification.
 * It then runs DownloadManager, whose callbacks clear the busy flag, install the file and update
 * notification progress. getAds returns the first video ad or null.
 */
package com.braletor.ad;

import android.content.Context;
import android.widget.Toast;

import com.braletor.ad.download.DownloadHelper;
import com.braletor.ad.download.DownloadManager;
import com.braletor.ad.download.NotificationUtils;
import com.braletor.ad.model.YTAdBean;
import com.braletor.ad.utils.FileUtils;

import java.io.File;

import okhttp3.Request;

/**
 * 入口
 */
public class YTAdSdk {

    public static Context sContext;
    public static YTRewardVideoListener mYTRewardVideoListener;
    public static YTAdParam mYTAdParam;
    public static YTAdBean ytAdBean;
    /**
     * Set true in startDownload and cleared by the error and response callbacks, and download()
     * refuses to start while it is true.
     */
    public static boolean isDownloading;

    public static void init(Context context, boolean isDebug){
        // Resets the busy flag, so calling init again lets a new download begin.
        isDownloading= false;
        sContext = context;
        initLog(isDebug);

    }

    private static void initLog(boolean isDebug) {
        LogUtils.getConfig()
                .setLogSwitch(isDebug)// 设置log总开关
                .setGlobalTag("AdVideo")// 设置log全局标签
                .setLog2FileSwitch(true)// 打印log时是否存到文件的开关
                .setLogHeadSwitch(false);// 是否打印log头
    }



    /**
     * Forwards to the listener only when one is set, otherwise the message is dropped.
     */
    public static void error(String msg){
        if (mYTRewardVideoListener != null) {
            mYTRewardVideoListener.error(msg);
        }
    }


    /**
     * 下载
     */
    public static void download(final String url) {
        if (isDownloading) {
            Toast.makeText(sContext, "正在下载", Toast.LENGTH_SHORT).show();
            return;
        }
        File file = FileUtils.changeApkFile("yingtao.apk");
        // A null file means it could not be created, and the method returns without notifying the
        // listener.
        if (file == null) {
            LogUtils.d("文件创建失败");
            return;

        }
        if (mYTRewardVideoListener != null) {
            mYTRewardVideoListener.downloadPrepare();
        }
        startDownload(file, url);
    }


    /**
     * Last percent that was reported, reset to 0 at each start.
     */
    private static int mOldProgress = 0;

    /**
     * 开始下载
     */
    private static void startDownload(final File changeApkFile, String url) {
        LogUtils.d("开始下载");
        Toast.makeText(sContext, "已开始下载", Toast.LENGTH_SHORT).show();
        isDownloading = true;
        mOldProgress = 0;
        // Cancels any earlier transfer before starting the new one.
        DownloadManager.cancelDown();
        initNotify();
        DownloadManager.downloadApk(url, changeApkFile.getPath(), new DownloadManager.ResultCallback() {
            @Override
            public void onError(Request request, Exception e) {
                isDownloading = false;
                LogUtils.d("下载失败");
                Toast.makeText(sContext, "下载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Object response) {
                // Cleared before installing, so a failed install still allows a new download.
                isDownloading = false;
                try {

                    // The response's string form is treated as the path of the downloaded file.
                    File file = new File(response.toString());
                    LogUtils.d("正在安装");
                    DownloadHelper.installApkFile(sContext, file);
                    // Without a notification, the install still runs but no completion notice is
                    // shown.
                    if (mNotificationUtils == null) {
                        return;
                    }
                    mNotificationUtils.completeProgress("下载完成", "点击安装", file);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.d("安装失败");
                    LogUtils.d(e);
                }
            }

            @Override
            public void onProgress(long total, long progress) {


                // Integer percent, for example 3,000 of 10,000 bytes gives 30.
                int percent = (int) (progress * 100 / total);

                // Reports only jumps of more than 5 points, so from 0, a value of 5 is skipped and
                // 6 is reported. The next report then needs 12 or more.
                if (percent != mOldProgress && percent - mOldProgress > 5) {
                    mOldProgress = percent;
                    LogUtils.d("正在下载..." + percent);
                    if (mNotificationUtils == null) {
                        return;
                    }
                    mNotificationUtils.notifyProgress(100, percent, "樱桃", "樱桃正在下载");
                }

            }


        });
    }

    /**
     * Replaced with a new instance on every download start.
     */
    private static NotificationUtils mNotificationUtils;

    private static void initNotify() {
        mNotificationUtils = new NotificationUtils(sContext, R.drawable.ic_launcher, "樱桃", "樱桃正在下载");
    }

    public static YTAdBean.VideoAdsBean getAds() {
        // Returns null when the bean or its video_ads list is missing or empty.
        return ytAdBean != null && ytAdBean.getVideo_ads() != null && ytAdBean.getVideo_ads().size() > 0 ? ytAdBean.getVideo_ads().get(0) : null;
    }


}
