package io.rong.imlib.model;

/**
 * Replacement of RongCloud IM's conversation kinds.
 */
public class Conversation {

    public enum ConversationType {
        PRIVATE, GROUP, CHATROOM
    }
}
