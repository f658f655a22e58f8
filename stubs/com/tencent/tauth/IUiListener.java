package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's result listener type (sign-in is not rebuilt here).
 */
public interface IUiListener {
}
