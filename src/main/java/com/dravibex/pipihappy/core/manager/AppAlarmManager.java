/*
 * A lazily created singleton that schedules broadcasts to AlarmReceiver through one PendingIntent
 * with a fixed action. Before KitKat, register sets a repeating alarm every 60 seconds starting
 * now. From KitKat on it sets one exact alarm for now, so later firings happen only if
 * setAlarmFromKitkat is called again. unregister cancels the alarm and drops the instance.
 */
package com.dravibex.pipihappy.core.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dravibex.pipihappy.core.AppApplication;
import com.dravibex.pipihappy.core.receiver.AlarmReceiver;

/**
 * 闹钟管理
 */
public class AppAlarmManager {

    private static final String TAG = AppAlarmManager.class.getSimpleName();

    private static AppAlarmManager mInstance;

    /**
     * Read when the instance is built, so AppApplication must already exist before the first
     * getInstance.
     */
    private AlarmManager mAlarmManager = (AlarmManager) AppApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
    private PendingIntent mPendingIntent;

    /**
     * Built on the first call; the lock stops two threads that both see null from each creating an
     * instance.
     */
    public static AppAlarmManager getInstance() {
        if (mInstance == null) {
            synchronized (AppAlarmManager.class) {
                if (mInstance == null) {
                    mInstance = new AppAlarmManager();
                }
            }
        }
        return mInstance;
    }

    private AppAlarmManager() {
        if (mPendingIntent != null) {
            mAlarmManager.cancel(mPendingIntent);
        }

        Intent intent = new Intent(AppApplication.getInstance(), AlarmReceiver.class);
        intent.setAction("com.dravibex.pipihappy.action.alarm.manager");
        // Request code 0 with FLAG_UPDATE_CURRENT makes the system return the same PendingIntent
        // for an equal intent, updating its extras rather than adding a second one.
        mPendingIntent = PendingIntent.getBroadcast(AppApplication.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 注册闹钟
     */
    public boolean register() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // 60 * 1000 = 60000 ms between firings, with the first one right away.
            mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 60 * 1000, mPendingIntent);
        } else {
            setAlarmFromKitkat(System.currentTimeMillis());
        }
        return true;
    }

    /**
     * 设置精确唤醒时间
     *
     * @param time ms
     */
    public void setAlarmFromKitkat(long time) {
        // Cancelling first leaves at most one pending exact alarm for this PendingIntent.
        mAlarmManager.cancel(mPendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On Android M and later, this variant also fires while the device is idle in Doze.
            mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, mPendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, time, mPendingIntent);
        }
    }

    /**
     * 注销闹钟
     */
    public boolean unregister() {
        if (mAlarmManager != null) {
            mAlarmManager.cancel(mPendingIntent);
        }

        // The PendingIntent goes with this instance: the next getInstance builds a new one.
        mPendingIntent = null;
        mInstance = null;
        return true;
    }
}
