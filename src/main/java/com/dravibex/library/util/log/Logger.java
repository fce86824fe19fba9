/*
 * Writes to logcat under a single tag, using Log.VERBOSE plus level as the priority, so level 3
 * gives WARN.
 */
package com.dravibex.library.util.log;

import android.util.Log;

/**
 * 日志输出：level 0 verbose、1 debug、2 info、3 warn
 */
public class Logger {

    private static final String TAG = "dravibex";

    public static void log(int level, String msg) {
        Log.println(Log.VERBOSE + level, TAG, msg);
    }
}
