package com.hjq.permissions;

import java.util.List;

/**
 * Replacement of XXPermissions' answer listener.
 */
public interface OnPermission {

    void hasPermission(List<String> granted, boolean isAll);

    void noPermission(List<String> denied, boolean quick);
}
