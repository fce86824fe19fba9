/*
 * Maps a permission group name to the individual runtime permissions to request for it.
 */
package com.dravibex.pipihappy.core;

import android.Manifest;

/**
 * 权限组对应的权限
 */
public class PermissionConstants {

    /**
     * @param group 权限组名，例如 android.permission-group.CAMERA
     * @return 该组需要申请的权限，未知的组返回空数组
     */
    public static String[] getPermissions(String group) {
        // A switch on a String throws NullPointerException for a null group, so callers must pass
        // a name.
        switch (group) {
            case "android.permission-group.MICROPHONE":
                return new String[]{Manifest.permission.RECORD_AUDIO};
            case "android.permission-group.CAMERA":
                return new String[]{Manifest.permission.CAMERA};
            case "android.permission-group.STORAGE":
                // The storage group yields two permissions, read and write external storage,
                // requested together.
                return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            case "android.permission-group.LOCATION":
                return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            default:
                // A fresh empty array lets callers detect an unknown group by its length of 0
                // without null checks.
                return new String[0];
        }
    }
}
