package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

/**
 * Replacement of RongCloud IM's voice message: a clip's address and its length in seconds.
 */
public class VoiceMessage extends MessageContent {

    private final Uri uri;
    private final int duration;

    private VoiceMessage(Uri uri, int duration) {
        this.uri = uri;
        this.duration = duration;
    }

    public static VoiceMessage obtain(Uri uri, int duration) {
        return new VoiceMessage(uri, duration);
    }
}
