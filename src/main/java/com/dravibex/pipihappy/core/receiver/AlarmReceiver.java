/*
 * Handles the keep-alive alarm. Each broadcast either sends a heartbeat over the WcpManager
 * connection or asks it to reconnect, then on KitKat and later schedules the next alarm itself.
 */
package com.dravibex.pipihappy.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dravibex.pipihappy.core.AppApplication;
import com.dravibex.pipihappy.core.manager.AppAlarmManager;
import com.dravibex.pipihappy.core.manager.WcpManager;

/**
 * 保活闹钟：已连接时发心跳，否则重新连接
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The manager is fetched by class from the application on every broadcast, so nothing is
        // cached in the receiver.
        WcpManager wcpManager = AppApplication.getInstance().getManager(WcpManager.class);
        if (wcpManager.isConnectSuccess()) {
            wcpManager.sendAlive();
        } else {
            wcpManager.connectServer();
        }
        // From KitKat on the exact alarm fires once, so it is armed again 60 s on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Below KitKat nothing is scheduled from here.
            AppAlarmManager.getInstance().setAlarmFromKitkat(System.currentTimeMillis() + 60 * 1000);
        }
    }
}
