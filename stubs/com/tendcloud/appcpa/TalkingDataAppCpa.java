package com.tendcloud.appcpa;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for TalkingData ad tracking: it sends nothing and records each event in the log
 * (tag "TalkingData").
 */
public class TalkingDataAppCpa {

    private static final String TAG = "TalkingData";

    public static void init(Context context, String appId, String channelId) {
        Log.i(TAG, "init " + appId + " channel " + channelId);
    }

    public static void onRegister(String accountId) {
        Log.i(TAG, "register " + accountId);
    }

    public static void onPay(String accountId, String orderId, int amount, String currencyType, String payType) {
        Log.i(TAG, "pay " + accountId + " " + orderId + " " + amount + " " + currencyType + " " + payType);
    }
}
