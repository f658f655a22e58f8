/*
 * Maps the sensor angle to one of the two landscape orientations and requests it on the activity
 * only when it differs from the current request. The context must be an AppActivity, since it is
 * cast to Activity here and to AppActivity on each change.
 */
package com.renlelia.paohuzi.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import com.renlelia.paohuzi.AppActivity;

/**
 * Turns the game between landscape and reverse landscape as the device turns, while the game
 * allows it (AppActivity.isAutoRot).
 */
public class MyOrientoinListener extends OrientationEventListener {
    private final Activity activity;

    public MyOrientoinListener(Context context) {
        super(context);
        // A context that is not an Activity fails this cast at construction.
        activity = (Activity) context;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN || !((AppActivity) activity).isAutoRot) {
            return;
        }
        int requested;
        // Only angles inside the two side ranges count: 90 gives reverse landscape and 270 gives
        // landscape. The ends 45, 135, 225 and 315, and everything near upright or upside down,
        // leave the orientation as it is.
        if (orientation > 45 && orientation < 135) {
            requested = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else if (orientation > 225 && orientation < 315) {
            requested = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            return;
        }
        // Skips repeated requests while the device stays in the same range.
        if (activity.getRequestedOrientation() != requested) {
            activity.setRequestedOrientation(requested);
        }
    }
}
