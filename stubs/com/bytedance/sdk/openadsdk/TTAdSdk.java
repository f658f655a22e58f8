package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

/**
 * Stand-in for the Pangle ad SDK entry point: init succeeds for any app id and fails without one.
 */
public class TTAdSdk {

    private static final TTAdManager sManager = new TTAdManager() {
        @Override
        public TTAdNative createAdNative(Context context) {
            return new TTAdNative(context);
        }
    };

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        if (TextUtils.isEmpty(config.getAppId())) {
            callback.fail(4000, "app id is empty");
        } else {
            callback.success();
        }
    }

    public static TTAdManager getAdManager() {
        return sManager;
    }
}
