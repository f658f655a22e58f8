/*
 * Initializes the ad SDK at most once per process and hands out its TTAdManager. Both init
 * overloads build the same config and skip TTAdSdk.init once sInit is true. The Handler overload
 * also reports SDK_INIT_SUCC or SDK_INIT_FAIL, and it answers SUCC at once when the SDK is already
 * initialized. SplashActivity calls get() only after that success report.
 */
package com.renlelia.paohuzi.csj;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

public class TTAdManagerHolder {

    /**
     * Set only in the success callback. An init still in flight, or one that failed, leaves it
     * false, so a later call starts TTAdSdk.init again.
     */
    private static boolean sInit;

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }

    public static void init(Context context,String appId) {
        doInit(context,appId);
    }

    /**
     * The handler gets SplashActivity's SDK_INIT_SUCC on success and SDK_INIT_FAIL on failure.
     * handleMessage is called directly, so it runs on the
     * caller's or the SDK's callback thread.
     */
    public static void init(Context context,String appId, Handler h) {
        doInit(context,appId, h);
    }

    /**
     * The no-handler overload only marks success; its caller gets no signal of when, or whether,
     * init finished.
     */
    private static void doInit(Context context,String appId) {
        Log.d("ad","----doInit----"+appId);
        if (!sInit) {
            TTAdSdk.init(context, buildConfig(context,appId), new TTAdSdk.InitCallback() {
                @Override
                public void success() {
                    sInit = true;


                }

                @Override
                public void fail(int code, String msg) {

                }

            });
        }
    }

    private static void doInit(Context context,String appId, final Handler h) {
        Log.d("ad","----doInit----"+appId);
        if (!sInit) {
            TTAdSdk.init(context, buildConfig(context,appId),new TTAdSdk.InitCallback() {
                @Override
                public void success() {
                    sInit = true;

                    Message msg=new Message();
                    msg.what=SplashActivity.SDK_INIT_SUCC;
                    h.handleMessage(msg);

                }

                @Override
                public void fail(int code, String msg) {
                    Message msg1=new Message();
                    msg1.what=SplashActivity.SDK_INIT_FAIL;
                    h.handleMessage(msg1);
                }

            });
        } else {
            Message msg=new Message();
            msg.what=SplashActivity.SDK_INIT_SUCC;
            h.handleMessage(msg);
        }
    }

    /**
     * Both init paths share this config: texture-view video playback, a dark landing-page title
     * bar, and notifications and lock-screen landing pages allowed. It also sets single-process
     * mode and allows direct downloads only on the listed network types.
     */
    private static TTAdConfig buildConfig(Context context,String appId) {
        return new TTAdConfig.Builder()
                .appId(appId)
                .useTextureView(true) //使用TextureView控件播放视频
                .appName("牵手跑胡子")
                .titleBarTheme(TTAdConstant.TITLE_BAR_THEME_DARK)
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                .directDownloadNetworkType(4, 3, 5, 6) //允许直接下载的网络状态集合
                .supportMultiProcess(false)//是否支持多进程，true支持
                .build();
    }
}
