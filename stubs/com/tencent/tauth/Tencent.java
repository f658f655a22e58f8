package com.tencent.tauth;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the QQ SDK entry point (sign-in is not rebuilt here): it keeps what it is handed,
 * the app id and context of createInstance and the last activity result of onActivityResultData.
 */
public class Tencent {

    public static int lastRequestCode;
    public static int lastResultCode;
    public static Intent lastData;

    private final String appId;
    private final Context context;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        lastRequestCode = requestCode;
        lastResultCode = resultCode;
        lastData = data;
        return true;
    }
}
