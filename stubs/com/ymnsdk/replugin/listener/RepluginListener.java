package com.ymnsdk.replugin.listener;

/**
 * Stand-in for the plug-in SDK's event listener.
 */
public interface RepluginListener {
    void sendRepluginCodeAndMsg(int code, String msg);
}
