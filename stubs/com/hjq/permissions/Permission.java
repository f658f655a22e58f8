package com.hjq.permissions;

import android.Manifest;

/**
 * Replacement of XXPermissions' permission names: the storage group.
 */
public final class Permission {

    public static final class Group {
        public static final String[] STORAGE = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
    }
}
