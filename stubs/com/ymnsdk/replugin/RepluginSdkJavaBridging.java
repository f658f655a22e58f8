package com.ymnsdk.replugin;

import android.app.Activity;
import android.content.Intent;

import com.ymnsdk.replugin.listener.RepluginListener;

/**
 * Stand-in for the plug-in SDK bridge: it keeps the activity, the last intent and the listener it
 * is handed, so that a caller can hand the listener an event.
 */
public class RepluginSdkJavaBridging {

    public static RepluginListener listener;
    private static Activity activity;
    private static Intent lastIntent;

    public static void onCreate(Activity a) {
        activity = a;
    }

    public static void addRePluginLister(RepluginListener l) {
        listener = l;
    }

    public static void onNewIntent(Intent intent) {
        lastIntent = intent;
    }

    public static void onDestory() {
        activity = null;
    }
}
