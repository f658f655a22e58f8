/*
 * Only ISendMessageCallback here; RongCloud's holds more callbacks.
 */
package io.rong.imlib;

import io.rong.imlib.model.Message;

/**
 * Replacement of RongCloud IM's send callbacks.
 */
public interface IRongCallback {

    interface ISendMessageCallback {
        void onAttached(Message message);

        void onSuccess(Message message);

        void onError(Message message, RongIMClient.ErrorCode errorCode);
    }
}
