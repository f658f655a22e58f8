/*
 * Bridge from the Cocos2d-x Lua side to Android. Most public static methods pack their arguments
 * into a Bundle keyed by "what" and pass it to AppActivity.instance. A few act directly: app info,
 * exit, the TalkingData calls and the splash report. Answers return to Lua as strings through
 * CallBackLua or AppActivity.OCCallLuaFunc. mContext and AppActivity.instance must be set before
 * these methods are called.
 */
package com.renlelia.paohuzi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.renlelia.paohuzi.csj.AdConstants;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static calls between Lua and Java. Lua calls the public static methods by name; answers go back
 * through CallBackLua on the GL thread.
 */
public class Helper {
    private static final String TAG = "Helper";
    private static final String TALKINGDATA_APP_ID = "YOUR_TALKINGDATA_APP_ID";
    /**
     * Must be set before getChannelID, getAppVersion, reportSplash, DoInitTalkingDataImpl or
     * showSplashAd is called, since each of them dereferences it.
     */
    public static Context mContext = null;

    /**
     * Hands value to the Lua function callback on the GL thread, then releases that function
     * when release is true.
     */
    public static void CallBackLua(final String value, final int callback, final boolean release) {
        // Queued rather than run at once, so the Lua call happens on the GL thread whichever
        // thread calls this.
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, value);
                // Release only after the last use; pass false for a callback that must fire again.
                if (release) {
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
                }
            }
        });
    }

    public static void printLog(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * 渠道号: the CHANNEL_ID meta-data of the manifest's application, 0 when missing.
     */
    public static int getChannelID() {
        try {
            ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getInt returns 0 for a key that is missing or not an int, so a non-int value
            // also gives 0.
            return info.metaData == null ? 0 : info.metaData.getInt("CHANNEL_ID");
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getAppVersion() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives an empty string, not null.
            return "";
        }
    }

    public static void exitApp() {
        // Open activities are finished first; killProcess then ends this process, so nothing after
        // it runs.
        ActivityCollector.finishAll();
        Process.killProcess(Process.myPid());
    }

    /**
     * Hands Lua the times csj.SplashActivity stored for the last splash ad it showed.
     */
    public static void reportSplash() {
        SharedPreferences sp = mContext.getSharedPreferences(AdConstants.SHARE_AD, Context.MODE_PRIVATE);
        JSONObject obj = new JSONObject();
        try {
            obj.put("tag", "reportSplash");
            // Missing keys read as 0, so Lua gets zeros when no splash ad has been recorded.
            obj.put("startTime", sp.getLong("startTime", 0));
            obj.put("endTime", sp.getLong("endTime", 0));
            obj.put("isFinished", sp.getInt("isFinished", 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent through OCCallLuaFunc rather than a callback id; the "reportSplash" tag lets Lua
        // tell this message apart.
        AppActivity.OCCallLuaFunc(obj.toString());
    }

    public static void callGaodeImpl(int callback) {
        // Runs on the caller's thread, while callGaode goes through onSend with the GAODE_IMPL
        // code.
        AppActivity.instance.initLocation(callback);
    }

    public static void DoInitTalkingDataImpl() {
        // The channel number goes to TalkingData as text; CHANNEL_ID 9 becomes "9".
        TalkingDataAppCpa.init(mContext, TALKINGDATA_APP_ID, String.valueOf(getChannelID()));
    }

    public static void DoTKDataRegisterImpl(String userId) {
        TalkingDataAppCpa.onRegister(userId);
    }

    public static void DoTKDataOnPayImpl(String userId, String orderId, int amount, String currencyType, String payType) {
        TalkingDataAppCpa.onPay(userId, orderId, amount, currencyType, payType);
    }

    // Lua 入口: each posts the message that AppActivity.mHandler handles.

    private static Bundle bundle(int what) {
        // "what" selects the action in AppActivity; sendTalkingData also copies it into
        // Message.what.
        Bundle bundle = new Bundle();
        bundle.putInt("what", what);
        return bundle;
    }

    private static void sendJson(int what, String jsonParams, int callback) {
        Bundle bundle = bundle(what);
        bundle.putString("jsonParams", jsonParams);
        // callback travels next to the bundle so that AppActivity can answer Lua.
        AppActivity.instance.onSend(callback, bundle);
    }

    public static void rongYunInit(String jsonParams, int callback) {
        sendJson(AppActivity.RC_INIT, jsonParams, callback);
    }

    public static void joinChatRoom(String jsonParams, int callback) {
        sendJson(AppActivity.RC_ENTER_ROOM, jsonParams, callback);
    }

    public static void quitChatRoom(String jsonParams, int callback) {
        sendJson(AppActivity.RC_QUITE_ROOM, jsonParams, callback);
    }

    public static void startRecord() {
        // 0 is passed where no Lua callback is expected.
        AppActivity.instance.onSend(0, bundle(AppActivity.START_RECORD));
    }

    public static void cancelRecord() {
        AppActivity.instance.onSend(0, bundle(AppActivity.CANCEL_RECORD));
    }

    public static void stopRecord(String jsonParams, int callback) {
        sendJson(AppActivity.STOP_RECORD, jsonParams, callback);
    }

    public static void playRecord(String fileName) {
        Bundle bundle = bundle(AppActivity.PLAY_RECORD);
        bundle.putString("fileName", fileName);
        AppActivity.instance.onSend(0, bundle);
    }

    public static void updateApk(String url, String fileName, String path) {
        Bundle bundle = bundle(AppActivity.UPDATE_ON);
        bundle.putString("url", url);
        bundle.putString("fileName", fileName);
        bundle.putString("path", path);
        AppActivity.instance.onSend(0, bundle);
    }

    public static void callGaode(int callback) {
        Bundle bundle = bundle(AppActivity.GAODE_IMPL);
        bundle.putInt("callback", callback);
        // The callback goes both into the bundle and into onSend's first argument.
        AppActivity.instance.onSend(callback, bundle);
    }

    /**
     * TalkingData calls skip onSend and go straight to AppActivity's mHandler, delayed by
     * TK_DELAY_TIME.
     */
    private static void sendTalkingData(Bundle bundle) {
        Message message = new Message();
        // The handler reads Message.what, so "what" is copied out of the bundle and also kept
        // inside it.
        message.what = bundle.getInt("what");
        message.setData(bundle);
        AppActivity.instance.mHandler.sendMessageDelayed(message, AppActivity.TK_DELAY_TIME);
    }

    public static void DoInitTalkingData() {
        sendTalkingData(bundle(AppActivity.INIT_TALKINGDATA));
    }

    public static void DoTKDataRegister(String userId) {
        Bundle bundle = bundle(AppActivity.TK_REGISTER);
        bundle.putString("userid", userId);
        sendTalkingData(bundle);
    }

    public static void DoTKDataOnPay(String userId, String orderId, int amount, String currencyType, String payType) {
        Bundle bundle = bundle(AppActivity.TK_PAY);
        bundle.putString("userid", userId);
        bundle.putString("orderid", orderId);
        bundle.putInt("amount", amount);
        bundle.putString("currencyType", currencyType);
        bundle.putString("payType", payType);
        sendTalkingData(bundle);
    }

    public static void showRewardAd(final String param, final int callback) {
        // Hands the call to AppActivity's UI thread, and the Lua caller returns at once; param and
        // callback are final so the Runnable can capture them.
        AppActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppActivity.instance.showRewardAd(param, callback);
            }
        });
    }

    /**
     * Same hand-off as showRewardAd, but for the QS reward ad.
     */
    public static void showQSRewardAd(final String param, final int callback) {
        AppActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppActivity.instance.showQSRewardAd(param, callback);
            }
        });
    }

    public static void showSplashAd(String paramStr) {
        // The splash settings go to csj.SplashActivity as the "paramStr" extra.
        Intent intent = new Intent(mContext, com.renlelia.paohuzi.csj.SplashActivity.class);
        intent.putExtra("paramStr", paramStr);
        mContext.startActivity(intent);
    }

    public static void aliPay(String payInfo, int callback) {
        // This bundle has no "what" key; the code 101 goes to AppActivity.sendMessage separately.
        Bundle bundle = new Bundle();
        bundle.putString("payInfo", payInfo);
        bundle.putInt("callback", callback);
        AppActivity.instance.sendMessage(101, bundle);
    }

    public static String clipGetString() {
        return AppActivity.instance.clipGetString();
    }
}
