/*
 * Reports whether this app's process is out of the foreground. It scans the running process list
 * for the entry named after the package and checks that entry's importance.
 */
package com.dravibex.library.util.common;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 应用状态
 */
public class AppHelper {

    /**
     * 本应用进程不在前台（没有可见的界面）时为true
     */
    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // The list can be null. When it is null, or when no entry matches the package name, the
        // method falls through to returning true.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (context.getPackageName().equals(process.processName)) {
                    // Any importance other than IMPORTANCE_FOREGROUND counts as background,
                    // including visible and service levels.
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return true;
    }
}
