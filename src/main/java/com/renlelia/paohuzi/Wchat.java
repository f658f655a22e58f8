/*
 * Static entry points that forward login, payment, install checks, opening the app, sharing and
 * mini-program requests to AppActivity.instance, which must be set before any call. Only pay does
 * work of its own. It packs the order into a Bundle tagged with WCHAT_PAY and sets the app id,
 * merchant id and key in Constants.DY_* before handing off to onSend.
 */
package com.renlelia.paohuzi;

import android.os.Bundle;
import android.text.TextUtils;

import com.renlelia.paohuzi.wxapi.Constants;

public class Wchat {

    /**
     * 微信登录
     */
    public static void login(int callback) {
        AppActivity.instance.doWChatLodin(callback);
    }


    /**
     * 请求支付
     *
     * @param callback     Lua 回调
     * @param notify_url   回调url
     * @param orderid      订单号
     * @param prices       总价
     * @param mDyAppId     当前APPID
     * @param mDyMchID     商户号
     * @param mDyWchatAPPI 微信申请KEY
     */
    public static void pay(int callback, String notify_url, String orderid, String prices, String mDyAppId, String mDyMchID, String mDyWchatAPPI) {
        final Bundle bundle = new Bundle();
        bundle.putInt("what", AppActivity.WCHAT_PAY);
        bundle.putString("notify_url", notify_url);
        bundle.putString("price", prices);
        bundle.putString("orderid", orderid);
        // If any of the three passed values is empty, all three fall back to the built-in
        // Constants values, so a partial set is never mixed with defaults.
        if (TextUtils.isEmpty(mDyAppId) || TextUtils.isEmpty(mDyMchID) || TextUtils.isEmpty(mDyWchatAPPI)) {
            Constants.DY_APP_ID = Constants.APP_ID;
            Constants.DY_MCH_ID = Constants.MCH_ID;
            Constants.DY_API_KEY = Constants.API_KEY;
        } else {
            Constants.DY_APP_ID = mDyAppId;
            Constants.DY_MCH_ID = mDyMchID;
            Constants.DY_API_KEY = mDyWchatAPPI;
        }
        // The DY_* values are static, so they stay in effect until the next pay call overwrites
        // them.
        AppActivity.instance.onSend(callback, bundle);
    }

    /**
     * 判断是否安装微信
     */
    public static int installWchat() {
        return AppActivity.instance.installWchat();
    }

    /**
     * 打开微信APP
     */
    public static boolean openWXApp() {
        return AppActivity.instance.openWXApp();
    }

    /**
     * 微信分享
     *
     * @param callback Lua 回调
     */
    public static void Wxshare(String params, int callback) {
        System.out.println("params==>"+params);
        AppActivity.instance.doWChatShare(callback, params);
    }

    /**
     * 打开小程序
     */
    public static void openMiniPro(String params, int callback) {
        AppActivity.instance.openMiniPro(params, callback);
    }
}
