package org.cocos2dx.lib;

import android.util.Log;

/**
 * Stand-in for the Cocos2d-x Lua bridge: there is no Lua state, so each call logs what the Lua
 * side would receive (log tag "Lua", and standard output so that a run shows it).
 */
public class Cocos2dxLuaJavaBridge {

    private static final String TAG = "Lua";

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        return log("function " + luaFunctionId + " <- " + value);
    }

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        return log(luaFunctionName + " <- " + value);
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        return log("release function " + luaFunctionId);
    }

    private static int log(String line) {
        Log.i(TAG, line);
        System.out.println("[Lua] " + line);
        return 0;
    }
}
