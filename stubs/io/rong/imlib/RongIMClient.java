/*
 * State lives in one static instance: connect replaces the user and empties the joined rooms, and
 * room and send calls fail until init and connect succeed.
 */
package io.rong.imlib;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/**
 * Small in-process replacement of the RongCloud IM client: init, connect with a token (the token
 * names the user here), join and quit chat rooms, and send a message to a room the user joined.
 * Each call answers at once through its callback, with an error code where a condition fails.
 */
public class RongIMClient {

    private static final RongIMClient sInstance = new RongIMClient();

    private String appKey;
    private String userId;
    private final Set<String> chatRooms = new HashSet<>();

    public enum ErrorCode {
        CLIENT_NOT_INIT, RC_NET_UNAVAILABLE, NOT_IN_CHATROOM
    }

    public enum ConnectionErrorCode {
        RC_CONN_TOKEN_INCORRECT, RC_CONN_NOT_INIT
    }

    public enum DatabaseOpenStatus {
        DATABASE_OPEN_SUCCESS
    }

    public static abstract class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode errorCode);

        public abstract void onDatabaseOpened(DatabaseOpenStatus status);
    }

    public static abstract class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public static RongIMClient getInstance() {
        return sInstance;
    }

    public static void init(Context context, String appKey) {
        sInstance.appKey = appKey;
    }

    public static void connect(String token, ConnectCallback callback) {
        if (TextUtils.isEmpty(sInstance.appKey)) {
            callback.onError(ConnectionErrorCode.RC_CONN_NOT_INIT);
        } else if (TextUtils.isEmpty(token)) {
            callback.onError(ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT);
        } else {
            sInstance.userId = token;
            sInstance.chatRooms.clear();
            callback.onDatabaseOpened(DatabaseOpenStatus.DATABASE_OPEN_SUCCESS);
            callback.onSuccess(token);
        }
    }

    /**
     * defMessageCount is ignored; RongCloud fetches that many earlier room messages on joining.
     */
    public void joinChatRoom(String chatRoomId, int defMessageCount, OperationCallback callback) {
        ErrorCode error = connectionError();
        if (error != null) {
            callback.onError(error);
        } else {
            chatRooms.add(chatRoomId);
            callback.onSuccess();
        }
    }

    public void quitChatRoom(String chatRoomId, OperationCallback callback) {
        ErrorCode error = connectionError();
        if (error != null) {
            callback.onError(error);
        } else if (!chatRooms.remove(chatRoomId)) {
            callback.onError(ErrorCode.NOT_IN_CHATROOM);
        } else {
            callback.onSuccess();
        }
    }

    /**
     * pushContent and pushData are ignored, so nothing is pushed, unlike RongCloud, which uses
     * them for offline push notifications.
     */
    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        Message message = new Message(type, targetId, userId, content);
        callback.onAttached(message);
        ErrorCode error = connectionError();
        if (error == null && type == Conversation.ConversationType.CHATROOM && !chatRooms.contains(targetId)) {
            error = ErrorCode.NOT_IN_CHATROOM;
        }
        if (error != null) {
            callback.onError(message, error);
        } else {
            callback.onSuccess(message);
        }
    }

    private ErrorCode connectionError() {
        if (TextUtils.isEmpty(appKey)) {
            return ErrorCode.CLIENT_NOT_INIT;
        }
        return userId == null ? ErrorCode.RC_NET_UNAVAILABLE : null;
    }
}
