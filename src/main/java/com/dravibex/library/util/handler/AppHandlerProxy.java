/*
 * Runs tasks on the main thread through one shared Handler bound to the main looper.
 */
package com.dravibex.library.util.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程任务
 */
public class AppHandlerProxy {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /**
     * 在主线程时立即执行，否则投递到主线程
     */
    public static void runOnUIThread(Runnable runnable) {
        // Comparing loopers detects the main thread, so callers already on it run synchronously
        // and skip a queue round trip.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            HANDLER.post(runnable);
        }
    }

    /**
     * Always queues, even when called from the main thread; the delay is in milliseconds.
     */
    public static void postDelayed(Runnable runnable, long delayMillis) {
        HANDLER.postDelayed(runnable, delayMillis);
    }
}
