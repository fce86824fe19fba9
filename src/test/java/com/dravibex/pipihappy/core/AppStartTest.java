/*
 * Rebuilds the app the way a fresh process would, over a user row saved beforehand, and follows
 * the keep-alive alarm through its states. setUp resets the backend and clears AppAlarmManager's
 * static instance, so the next getInstance call sees this test's AlarmManager. The main test first
 * waits until the backend sees the user online, the connection flag is set and no timeout task is
 * queued on the main looper. It then fires the alarm once while disconnected and once while
 * connected, checking each time when the alarm is armed again.
 */
package com.dravibex.pipihappy.core;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.dravibex.pipihappy.TestSupport;
import com.dravibex.pipihappy.core.manager.AppAlarmManager;
import com.dravibex.pipihappy.core.manager.WcpManager;
import com.dravibex.pipihappy.core.manager.chat.ChatManager;
import com.dravibex.pipihappy.core.manager.user.CardManager;
import com.dravibex.pipihappy.core.manager.user.UserInfoManager;
import com.dravibex.pipihappy.core.receiver.AlarmReceiver;
import com.dravibex.pipihappy.db.DBHelper;
import com.dravibex.pipihappy.db.User;
import com.dravibex.pipihappy.standin.BackendStandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * App start (core): a start over a saved user, and the keep-alive alarm cycle (AlarmReceiver).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        BackendStandIn.start();
        BackendStandIn.reset();
        // AppAlarmManager keeps the AlarmManager of the sandbox's first test: a new process has none yet.
        Field instance = AppAlarmManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // The field is static, so the receiver passed is null, and null is written as its value.
        instance.set(null, null);
    }

    @Test
    public void startLoadsSavedUserConnectsAndKeepsAlarmCycle() throws Exception {
        int userId = BackendStandIn.addUser("13800000001", "老王", 1);
        JSONObject signIn = BackendStandIn.signInData(userId);
        User saved = new User();
        saved.setUserId(userId);
        saved.setAccountNum("13800000001");
        saved.setCheckKey(signIn.getString("check_key"));
        saved.setIp(signIn.getString("ip"));
        saved.setPort(signIn.getInt("port"));
        // Marks the row as the current user, the row the start is expected to load.
        saved.setIsUsing(1);
        DBHelper.getDaoSession().getUserDao().insert(saved);

        // The app starts again (a new process) over the same data directory.
        long start = System.currentTimeMillis();
        AppApplication app = new AppApplication();
        // attach is hidden from app code, so reflection hands the new app its base context before
        // onCreate, as the framework would.
        ReflectionHelpers.callInstanceMethod(Application.class, app, "attach",
                ReflectionHelpers.ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
        app.onCreate();
        // onCreate points the static instance at this new app.
        assertSame(app, AppApplication.getInstance());
        assertNotNull(app.getManager(ChatManager.class));
        assertNotNull(app.getManager(CardManager.class));
        assertEquals(userId, app.getManager(UserInfoManager.class).getCurrentUserInfo().getUserId());
        WcpManager wcp = app.getManager(WcpManager.class);
        // noTimer holds only once no keep-alive timeout is pending, so together the three checks
        // mean connected and logged in.
        TestSupport.waitFor(() -> BackendStandIn.isOnline(userId) && wcp.isConnectSuccess() && noTimer());

        // The keep-alive alarm is due at once and reaches AlarmReceiver.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Armed for now: its trigger lies between the app's start and this check.
        assertTrue(alarm.triggerAtTime >= start && alarm.triggerAtTime <= System.currentTimeMillis());

        // Not connected: the alarm connects and logs in again, and arms itself 60 s on.
        wcp.setFlagConnectSuccess(false);
        long fired = System.currentTimeMillis();
        alarms.fireAlarm(alarm);
        TestSupport.waitFor(() -> wcp.isConnectSuccess() && BackendStandIn.isOnline(userId) && noTimer());
        alarm = alarms.peekNextScheduledAlarm();
        // The next trigger must fall 60 s after the fire: fired at 1000 ms and checked at 1300 ms
        // gives a window of 61000 to 61300.
        assertTrue(alarm.triggerAtTime >= fired + 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60000);

        // Connected: the alarm sends a keep-alive, whose 10 s answer timeout waits on the main looper.
        BackendStandIn.setKeepAliveAnswered(false);
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        // Time left until the timeout task, in uptime milliseconds, the clock the looper schedules
        // by.
        long due = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
        assertTrue("keep-alive timeout in " + due, due > 9000 && due <= 10000);
        assertTrue(alarms.peekNextScheduledAlarm().triggerAtTime >= fired + 60000);
    }

    @Test
    public void alarmCanBeRegisteredAgainAfterUnregister() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) AppApplication.getInstance().getSystemService(Context.ALARM_SERVICE));
        // Uses the app Robolectric created; setUp cleared the alarm manager's instance, so it is
        // built again over this test's AlarmManager.
        AppAlarmManager.getInstance().unregister();
        assertNull(alarms.peekNextScheduledAlarm());
        AppAlarmManager.getInstance().register();
        assertNotNull(alarms.peekNextScheduledAlarm());
    }

    /** No delayed task (the keep-alive timeout) waits on the main looper. */
    private static boolean noTimer() {
        // Robolectric's paused looper reports a zero duration when nothing is scheduled.
        return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero();
    }
}
