/*
 * Typed get and set wrappers over one private SharedPreferences file named app_preference, fetched
 * from the Application on each call.
 */
package com.dravibex.pipihappy.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置（SharedPreferences）
 */
public class AppPreference {

    private static SharedPreferences getPreferences() {
        // Depends on AppApplication.getInstance, so it is usable only after the Application's
        // onCreate.
        return AppApplication.getInstance().getSharedPreferences("app_preference", Context.MODE_PRIVATE);
    }

    public static boolean getBooleanValue(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static void setBooleanValue(String key, boolean value) {
        // apply writes to disk asynchronously, but the in-memory value is visible to the next get
        // immediately.
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static int getIntValue(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static void setIntValue(String key, int value) {
        // Same asynchronous apply as the boolean setter; a later get with any default returns this
        // value.
        getPreferences().edit().putInt(key, value).apply();
    }

    public static String getStringValue(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }
}
