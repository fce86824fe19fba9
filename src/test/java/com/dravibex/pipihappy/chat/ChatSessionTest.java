/*
 * Covers three behaviours of the chat session. An unanswered keep-alive leads to a new connection,
 * and answered ones keep the current one. A second login of the same account signs this one out,
 * opening KickOffActivity or leaving key_kick_off set depending on whether the process is in the
 * foreground. connection() reads ShadowVCInterfaceBase's static sSocket to tell connections apart.
 * keepAliveTimed treats a main-looper task due more than 5 seconds ahead as the 10-second answer
 * timer.
 */
package com.dravibex.pipihappy.chat;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.dravibex.pipihappy.TestSupport;
import com.dravibex.pipihappy.core.AppApplication;
import com.dravibex.pipihappy.core.AppPreference;
import com.dravibex.pipihappy.core.manager.user.UserInfoManager;
import com.dravibex.pipihappy.core.receiver.AlarmReceiver;
import com.dravibex.pipihappy.db.DBHelper;
import com.dravibex.pipihappy.standin.BackendStandIn;
import com.dravibex.pipihappy.standin.BackendStandIn.ChatClient;
import com.dravibex.pipihappy.standin.ShadowVCInterfaceBase;
import com.dravibex.pipihappy.ui.KickOffActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat session keeps itself alive, reconnects when a keep-alive goes unanswered, and
 * gives way to a later login of the same account.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSessionTest {
    private AppApplication app;

    @Before
    public void setUp() {
        BackendStandIn.start();
        BackendStandIn.reset();
        app = AppApplication.getInstance();
    }

    @Test
    public void missedKeepAliveAnswerReconnectsAndAnsweredOnesHoldTheSession() {
        // With answers off, every keep-alive goes unanswered, so its timer runs out.
        BackendStandIn.setKeepAliveAnswered(false);
        int me = TestSupport.signIn("13700000001", "我");
        TestSupport.waitFor(ChatSessionTest::keepAliveTimed);
        Object first = connection();
        // After 9 seconds the timer has not run out and the connection must be the same object.
        // After 2 more seconds, 11 in all, it has run out and a new connection is expected.
        idleFor(9);
        assertSame(first, connection());
        idleFor(2);
        // 重连并重新登录后又发了心跳
        TestSupport.waitFor(() -> connection() != first && keepAliveTimed() && BackendStandIn.isOnline(me));

        Object second = connection();
        BackendStandIn.setKeepAliveAnswered(true);
        // An explicit Intent to AlarmReceiver with this action starts another keep-alive round,
        // this time with answers on.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class).setAction("com.dravibex.pipihappy.action.alarm.manager"));
        // The timer leaving the queue means the answer came back in time.
        TestSupport.waitFor(() -> !keepAliveTimed());
        idleFor(11);
        assertSame(second, connection());
    }

    @Test
    public void laterLoginOfTheSameAccountKicksTheAppInTheForeground() throws Exception {
        kickOff();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(KickOffActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(AppPreference.getBooleanValue("key_kick_off", true));
    }

    @Test
    public void kickInTheBackgroundLeavesTheFlagForLater() throws Exception {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        kickOff();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(AppPreference.getBooleanValue("key_kick_off", false));
    }

    /**
     * 同一账号在别处登录：本机用户被注销（内存和数据库里都没了）
     */
    private void kickOff() throws Exception {
        // A second ChatClient logging in as the same user is what signs this one out; the wait
        // ends when the current user id becomes 0.
        int me = TestSupport.signIn("13700000001", "我");
        UserInfoManager users = app.getManager(UserInfoManager.class);
        try (ChatClient second = new ChatClient(me)) {
            TestSupport.waitFor(() -> users.getCurrentUserInfo().getUserId() == 0);
            // The second login is expected to succeed with result 0.
            assertEquals(0, second.next(5000).getInt("result"));
        }
        // The user table must also be empty, not just the user in memory.
        assertEquals(0, DBHelper.getDaoSession().getUserDao().count());
    }

    /**
     * 心跳的10秒计时在排队：还没有回答
     */
    private static boolean keepAliveTimed() {
        // The expected case: right after a keep-alive the latest task due is its 10-second timer,
        // more than 5 seconds ahead of now. Without it pending, the check fails.
        return shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() > SystemClock.uptimeMillis() + 5000;
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * 本机聊天客户端（替身）当前的连接
     */
    private static Object connection() {
        // Reflection reads the shadow's private static field; its identity changes when the client
        // opens a new connection.
        return ReflectionHelpers.getStaticField(ShadowVCInterfaceBase.class, "sSocket");
    }
}
