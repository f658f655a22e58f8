/*
 * Callback for a permission request. hasPermission or noPermission receives the permission array,
 * and the two constant arrays group the location and storage permissions.
 */
package com.renlelia.paohuzi;

import android.Manifest;

public interface UserPermissionListener {

    String[] LOCATION = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    String[] STORAGE = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    void hasPermission(String[] strings);

    void noPermission(String[] strings);


}
