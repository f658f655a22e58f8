package io.rong.imlib.model;

/**
 * Replacement of RongCloud IM's message content base, with the extra text a message carries.
 */
public abstract class MessageContent {

    private String extra;

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
