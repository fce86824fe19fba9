/*
 * Supplies a fixed channel code and reads the manifest versionName through PackageManager.
 */
package com.dravibex.library.util.common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用信息
 */
public class AppUtil {

    /**
     * 渠道号：只有官方渠道
     */
    public static String getChannelCode() {
        return "official";
    }

    /**
     * 清单中的versionName，取不到时为""
     */
    public static String getApplicationVersionName(Context context) {
        try {
            // Flag 0 asks for no extra package data, since only versionName is read from the
            // result.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
