package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Cocos2d-x helper: with no GL thread here, GL-thread work is queued on the main
 * looper, so it runs after the caller, in order, as it would on the engine's thread.
 */
public class Cocos2dxHelper {

    private static final Handler sGLHandler = new Handler(Looper.getMainLooper());

    public static void runOnGLThread(Runnable runnable) {
        sGLHandler.post(runnable);
    }
}
