package com.bianfeng.splitscreenlib;

import android.app.Activity;

/**
 * Stand-in for the split-screen H5 game SDK: it keeps the activity it is handed while that
 * activity is alive.
 */
public class YmnH5GameSdk {

    private static final YmnH5GameSdk sInstance = new YmnH5GameSdk();
    private Activity activity;

    public static YmnH5GameSdk getInstance() {
        return sInstance;
    }

    public void onCreate(Activity activity) {
        this.activity = activity;
    }

    public void onResume() {
    }

    public void onDestory() {
        activity = null;
    }
}
