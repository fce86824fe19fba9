/*
 * Keeps keyed timers on the main looper. start stores a Runnable per key and posts it delayed;
 * cancel removes it from the map and the queue. A timer that fires clears its own entry before
 * calling the callback. The instance lock guards the map, so start and cancel may come from any
 * thread.
 */
package com.dravibex.library.util.timeout;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * 超时监听：start后超过时限未cancel，则在主线程回调onTimeout
 */
public class TimeoutHelper<K> {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<K, Runnable> mTimers = new HashMap<>();
    private OnTimeoutCallback<K> mCallback;

    public void setCallback(OnTimeoutCallback<K> callback) {
        mCallback = callback;
    }

    /**
     * 开始计时；同一key再次start会取代之前的计时
     */
    public synchronized void start(final K key, long timeoutMillis) {
        // Cancelling first makes a repeated start replace the earlier timer rather than run both.
        cancel(key);
        Runnable timer = new Runnable() {
            @Override
            public void run() {
                synchronized (TimeoutHelper.this) {
                    // Checks that this timer is still the current one for its key, so a run that
                    // slipped past removeCallbacks after a cancel or restart does nothing.
                    if (mTimers.get(key) != this) {
                        return;
                    }
                    mTimers.remove(key);
                }
                // The callback runs outside the lock, so other threads are not blocked while
                // callback code executes.
                if (mCallback != null) {
                    mCallback.onTimeout(TimeoutHelper.this, key);
                }
            }
        };
        mTimers.put(key, timer);
        mHandler.postDelayed(timer, timeoutMillis);
    }

    public synchronized void cancel(K key) {
        Runnable timer = mTimers.remove(key);
        if (timer != null) {
            mHandler.removeCallbacks(timer);
        }
    }

    public interface OnTimeoutCallback<K> {
        void onTimeout(TimeoutHelper<K> helper, K key);
    }
}
