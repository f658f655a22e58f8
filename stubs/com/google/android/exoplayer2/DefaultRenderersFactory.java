package com.google.android.exoplayer2;

import android.content.Context;

/**
 * Stand-in for ExoPlayer 2's renderers (nothing is rendered here).
 */
public class DefaultRenderersFactory {

    public DefaultRenderersFactory(Context context) {
    }
}
