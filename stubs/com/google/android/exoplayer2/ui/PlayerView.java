package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

/**
 * Stand-in for ExoPlayer 2's player view: a plain dark surface with no controls, since nothing is
 * decoded here.
 */
public class PlayerView extends FrameLayout {

    private Player player;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF202020);
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public void hideController() {
    }

    public void setControllerHideOnTouch(boolean hide) {
    }

    public void setControllerAutoShow(boolean autoShow) {
    }

    public void setControllerHideDuringAds(boolean hide) {
    }

    public void setControllerVisibilityListener(PlaybackControlView.VisibilityListener listener) {
    }
}
