/*
 * Runs app start-up and sign-in from the launcher onward. Robolectric does not start the next
 * screen, so each screen change is followed by reading the started intent off the shadow activity
 * and building that activity by hand. openLogin shows that MainActivity with nobody signed in
 * finishes and opens LoginActivity. awaitMain waits for the intent because sign-in completes
 * asynchronously. tearDown clears the Tencent profile that one test sets, so it does not carry
 * into other tests.
 */
package com.dravibex.pipihappy.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravibex.pipihappy.R;
import com.dravibex.pipihappy.TestSupport;
import com.dravibex.pipihappy.core.AppApplication;
import com.dravibex.pipihappy.core.AppPreference;
import com.dravibex.pipihappy.core.manager.chat.ChatManager;
import com.dravibex.pipihappy.core.manager.user.UserInfoManager;
import com.dravibex.pipihappy.standin.BackendStandIn;
import com.dravibex.pipihappy.ui.me.EditDataActivity;
import com.dravibex.pipihappy.ui.message.SearchFriendActivity;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * App start and the sign-in screen (phone code, QQ, WeChat): the launcher, LoginActivity, the tab
 * badges.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static final String PHONE = "13800001111";

    @Before
    public void setUp() throws Exception {
        BackendStandIn.start();
        BackendStandIn.reset();
    }

    @After
    public void tearDown() throws Exception {
        Tencent.setProfile(null, null, null);
    }

    /** The screen activity opened next, checked to be of class cls. */
    private static Intent started(Activity activity, Class<?> cls) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so each call consumes one start
        // and the order of calls must match the order of starts.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits until the sign-in screen has opened the main screen, and builds that. */
    private static MainActivity awaitMain(Activity login) {
        // peek does not consume the intent, which leaves it in place for started() to check and
        // remove.
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(MainActivity.class, started(login, MainActivity.class)).setup().get();
    }

    /** The count a tab's badge shows, "" when hidden. */
    private static String badge(Activity main, int tabId) {
        TextView point = main.findViewById(tabId).findViewById(R.id.main_tab_red_point);
        // A hidden badge reads as "" whatever text it still holds.
        return point.getVisibility() == View.VISIBLE ? point.getText().toString() : "";
    }

    /** Boots the launcher with nobody signed in: it opens the sign-in screen and closes. */
    private static LoginActivity openLogin() {
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Built with nobody signed in, the launcher must finish after starting the sign-in screen.
        assertTrue(launcher.isFinishing());
        return Robolectric.buildActivity(LoginActivity.class, started(launcher, LoginActivity.class)).setup().get();
    }

    @Test
    public void launcherSignsInByPhoneCodeAndShowsTheTabs() throws Exception {
        int userId = BackendStandIn.addUser(PHONE, "小明", 1);
        BackendStandIn.addGame(1, "五子棋");
        BackendStandIn.addGame(2, "斗兽棋");
        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.activity_login_phone_et)).setText(PHONE);
        login.findViewById(R.id.activity_login_get_code_btn).performClick();
        TestSupport.waitForToast(R.string.login_code_sent);

        EditText code = login.findViewById(R.id.activity_login_code_et);
        // Putting "1" in front of the real code makes it wrong. That must produce the verify-fail
        // toast and start no activity.
        code.setText("1" + BackendStandIn.verifyCode(PHONE));
        login.findViewById(R.id.activity_login_sign_in_btn).performClick();
        TestSupport.waitForToast(R.string.error_verify_code_fail);
        assertNull(shadowOf(login).peekNextStartedActivity());

        code.setText(BackendStandIn.verifyCode(PHONE));
        login.findViewById(R.id.activity_login_sign_in_btn).performClick();
        MainActivity main = awaitMain(login);
        assertTrue(login.isFinishing());
        // The signed-in user must be the one added for PHONE, which shows that the code sign-in
        // resolved to that account.
        assertEquals(userId, AppApplication.getInstance().getManager(UserInfoManager.class).getCurrentUserInfo().getUserId());
        assertEquals("我", ((TextView) main.findViewById(R.id.activity_main_tab_me).findViewById(R.id.main_tab_text)).getText().toString());
        RecyclerView games = main.findViewById(R.id.swipe_target);
        // Exactly the two games added before sign-in should appear. The backend must also mark the
        // user online, which happens asynchronously, hence the wait.
        TestSupport.waitFor(() -> games.getAdapter().getItemCount() == 2);
        TestSupport.waitFor(() -> BackendStandIn.isOnline(userId));

        // The friends tab swaps the visible content from the game list to the friend list. The
        // "me" tab and the search button each start a new activity instead.
        main.findViewById(R.id.activity_main_tab_friends).performClick();
        assertTrue(main.findViewById(R.id.fragment_friends_list_stl).isShown());
        assertFalse(games.isShown());
        main.findViewById(R.id.activity_main_tab_me).performClick();
        started(main, EditDataActivity.class);
        main.findViewById(R.id.activity_main_search_friend_btn).performClick();
        started(main, SearchFriendActivity.class);
    }

    @Test
    public void messagesAndRequestsFromAnotherUserRaiseTheBadges() throws Exception {
        int me = TestSupport.signIn(PHONE, "小明");
        int other = BackendStandIn.addUser("13900002222", "小红", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // As the other user, the client sends two frames with id 107 addressed to me: a 701 chat
        // message and a 401 friend request. Together they raise the message and friends badges to
        // 1. The client is closed once the badges show.
        try (BackendStandIn.ChatClient client = new BackendStandIn.ChatClient(other)) {
            for (String sc : new String[]{BackendStandIn.chatMessage(701, other, me, 1, "你好"),
                    BackendStandIn.chatMessage(401, other, me, 0, "加个好友")}) {
                client.send(new JSONObject().put("id", 107).put("uid", other)
                        .put("d", new JSONObject().put("rev_uid", me).put("sc", sc)));
            }
            TestSupport.waitFor(() -> "1".equals(badge(main, R.id.activity_main_tab_friends))
                    && "1".equals(badge(main, R.id.activity_main_tab_message)));
        }
        // The friend badge count is also stored in preferences, under a key that ends with the
        // user id.
        assertEquals(1, AppPreference.getIntValue("key_friend_list_red_point_num" + me, 0));

        ChatManager chatManager = AppApplication.getInstance().getManager(ChatManager.class);
        // Clearing with 1 hides both badges. The stored count is read with a default of -1, so a
        // result of 0 proves a value was written.
        chatManager.callClearMessage(1);
        chatManager.callClearFriend(1);
        assertEquals("", badge(main, R.id.activity_main_tab_message));
        assertEquals("", badge(main, R.id.activity_main_tab_friends));
        assertEquals(0, AppPreference.getIntValue("key_friend_list_red_point_num" + me, -1));
    }

    @Test
    public void kickOffLeftSetOpensKickOffScreenOnResume() {
        TestSupport.signIn(PHONE, "小明");
        // The kick-off flag is set before MainActivity is built, so its start-up opens
        // KickOffActivity. The flag is read back with a default of true, so false proves it was
        // written.
        AppPreference.setBooleanValue("key_kick_off", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity kickOff = Robolectric.buildActivity(KickOffActivity.class, started(main, KickOffActivity.class)).setup().get();
        assertFalse(AppPreference.getBooleanValue("key_kick_off", true));
        kickOff.findViewById(R.id.activity_kick_off_login_btn).performClick();
        started(kickOff, LoginActivity.class);
    }

    @Test
    public void thirdSignInButtonsShowFailuresAndQqSignsIn() throws Exception {
        LoginActivity login = openLogin();
        // No WeChat package is installed here, so the button toasts immediately. A
        // WXLoginResultBroadcast carrying a "msg" extra makes the screen toast that text.
        login.findViewById(R.id.activity_login_wechat_btn).performClick();
        assertEquals(login.getString(R.string.login_wechat_not_installed), ShadowToast.getTextOfLatestToast());
        login.sendBroadcast(new Intent("WXLoginResultBroadcast").putExtra("msg", "登陆取消"));
        TestSupport.waitFor(() -> "登陆取消".equals(ShadowToast.getTextOfLatestToast()));
        // With no Tencent profile set, QQ sign-in fails with login_qq_fail.
        login.findViewById(R.id.activity_login_qq_btn).performClick();
        assertEquals(login.getString(R.string.login_qq_fail), ShadowToast.getTextOfLatestToast());

        // Once a profile is set, QQ sign-in goes through. The backend then stores the QQ nickname
        // and gender 2 for "女".
        Tencent.setProfile("qqopenid1", "qqtoken1", new JSONObject().put("ret", 0).put("nickname", "QQ小红")
                .put("gender", "女").put("figureurl_qq_2", BackendStandIn.IMAGE_URL));
        login.findViewById(R.id.activity_login_qq_btn).performClick();
        awaitMain(login);
        int userId = AppApplication.getInstance().getManager(UserInfoManager.class).getCurrentUserInfo().getUserId();
        JSONObject detail = BackendStandIn.userDetail(userId);
        assertEquals("QQ小红", detail.getString("nick_name"));
        assertEquals(2, detail.getInt("gender"));
    }
}
