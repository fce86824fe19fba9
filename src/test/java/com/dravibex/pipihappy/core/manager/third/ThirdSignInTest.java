/*
 * Plays each step a sign-in screen would join: QQ authorization, token and profile, or a WeChat
 * code turned into a token and profile, then UserInfoManager.thirdLogin through assertSaved. The
 * QQ SDK's profile is set statically per test and WXManager keeps one listener, so tearDown clears
 * both for later tests in the same sandbox. The successful paths wait for the profile callback and
 * check the avatar file in the temp directory. They then check the saved row, the login-origin
 * preference, the backend's nickname and gender, and the online state. The WeChat failures are
 * checked through the WXLoginResultBroadcast intents the app sent.
 */
package com.dravibex.pipihappy.core.manager.third;

import android.app.Activity;
import android.content.Intent;

import com.dravibex.pipihappy.TestSupport;
import com.dravibex.pipihappy.core.AppApplication;
import com.dravibex.pipihappy.core.AppPreference;
import com.dravibex.pipihappy.core.entity.QQUserInfo;
import com.dravibex.pipihappy.core.entity.WXUserInfo;
import com.dravibex.pipihappy.core.manager.storage.SdManager;
import com.dravibex.pipihappy.core.manager.user.UserInfoManager;
import com.dravibex.pipihappy.db.DBHelper;
import com.dravibex.pipihappy.db.User;
import com.dravibex.pipihappy.standin.BackendStandIn;
import com.dravibex.pipihappy.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signing in with QQ or WeChat ends in UserInfoManager.thirdLogin saving the user; a
 * WeChat cancel is broadcast. The test plays the sign-in screen that joins the steps.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdSignInTest {
    private AppApplication app;

    @Before
    public void setUp() {
        BackendStandIn.start();
        BackendStandIn.reset();
        app = AppApplication.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        // QQ与微信的单例在同一沙箱的测试间保留状态
        Tencent.setProfile(null, null, null);
        ReflectionHelpers.setField(WXManager.getInstance(), "mOnGetUserInfoListener", null);
    }

    @Test
    public void qqSignInFetchesTokenProfileAndAvatarThenSavesTheUser() throws Exception {
        // The profile's avatar url points at the backend's image, which is saved as qq_avatar.jpg.
        Tencent.setProfile("qq-open-1", "qq-token-1", new JSONObject().put("ret", 0).put("nickname", "企鹅")
                .put("gender", "男").put("figureurl_qq_2", BackendStandIn.IMAGE_URL));
        QQManager qq = QQManager.getInstance();
        Answer auth = new Answer();
        // The answer arrives before authQQ returns, so its result is read at once.
        qq.authQQ(Robolectric.buildActivity(Activity.class).create().get(), auth);
        JSONObject token = (JSONObject) auth.result;
        // The token object carries openid, access_token and expires_in, passed on unchanged.
        qq.initOpenidAndToken(token.getString("openid"), token.getString("access_token"), token.getString("expires_in"));
        QQUserInfo[] profile = new QQUserInfo[1];
        qq.getUserInfo(app, info -> profile[0] = info);
        TestSupport.waitFor(() -> profile[0] != null);
        assertTrue(new File(SdManager.getInstance().getTempPath() + "qq_avatar.jpg").length() > 0);
        assertEquals("企鹅", profile[0].getNickname());
        assertSaved(qq.getOpenId(), UserInfoManager.USER_ORIGIN_QQ, profile[0].getNickname(), 1);
    }

    @Test
    public void qqWithoutASignedInAccountAnswersCancel() {
        Answer auth = new Answer();
        // tearDown cleared the profile, so QQ has no signed-in account and answers with a cancel.
        QQManager.getInstance().authQQ(Robolectric.buildActivity(Activity.class).create().get(), auth);
        assertTrue(auth.cancelled);
        assertNull(auth.result);
    }

    @Test
    public void weChatCodeLeadsToTokenProfileAvatarAndSavedUser() throws Exception {
        // Registers the WeChat code and returns the open id it maps to.
        String openId = BackendStandIn.addWeChatUser("wx-code-1", "微信用户", 2);
        WXUserInfo[] profile = new WXUserInfo[1];
        WXManager.getInstance().setOnGetUserInfoListener(info -> profile[0] = info);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        // Error code 0 with a code starts the token request; the activity finishes itself at once.
        entry.onResp(authResp(0, "wx-code-1"));
        assertTrue(entry.isFinishing());
        TestSupport.waitFor(() -> profile[0] != null);
        assertEquals(openId, profile[0].getOpenid());
        assertEquals("微信用户", profile[0].getNickname());
        assertTrue(new File(SdManager.getInstance().getTempPath() + "wx_avatar.jpg").length() > 0);
        assertSaved(openId, UserInfoManager.USER_ORIGIN_WECHAT, profile[0].getNickname(), profile[0].getSex());
    }

    @Test
    public void weChatProfileGoesToTheLatestListener() throws Exception {
        BackendStandIn.addWeChatUser("wx-code-2", "后来者", 1);
        WXUserInfo[] first = new WXUserInfo[1], second = new WXUserInfo[1];
        WXManager.getInstance().setOnGetUserInfoListener(info -> first[0] = info);
        // The second setter replaces the first, so only the later listener hears the profile.
        WXManager.getInstance().setOnGetUserInfoListener(info -> second[0] = info);
        WXManager.getInstance().getAccessToken("wx-code-2");
        TestSupport.waitFor(() -> second[0] != null);
        assertNull(first[0]);
    }

    @Test
    public void weChatTokenRequestFailureBroadcastsAFailedResult() {
        BackendStandIn.answerHttp(500, "busy");
        WXManager.getInstance().getAccessToken("wx-code-3");
        // Searches all broadcasts because the failure arrives later; the default of true keeps an
        // intent that lacks the extra from matching.
        TestSupport.waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "WXLoginResultBroadcast".equals(i.getAction()) && !i.getBooleanExtra("result", true)));
    }

    @Test
    public void weChatCancelBroadcastsAFailedResult() {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        entry.onResp(authResp(BaseResp.ErrCode.ERR_USER_CANCEL, null));
        assertTrue(entry.isFinishing());
        // The cancel is broadcast before onResp returns, so the last intent can be read without
        // waiting.
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent result = broadcasts.get(broadcasts.size() - 1);
        assertEquals("WXLoginResultBroadcast", result.getAction());
        assertFalse(result.getBooleanExtra("result", true));
    }

    /**
     * 第三方登录后：用户存进数据库并在用，登录方式记下，聊天会话上线
     */
    private void assertSaved(String account, int origin, String nickname, int gender) throws Exception {
        UserInfoManager users = app.getManager(UserInfoManager.class);
        int[] state = {-2};
        // -2 stands for no answer yet, and only the result is kept.
        users.thirdLogin(account, origin, nickname, gender, (result, msgId) -> state[0] = result);
        TestSupport.waitFor(() -> state[0] != -2);
        assertEquals(0, state[0]);
        int userId = users.getCurrentUserInfo().getUserId();
        List<User> saved = DBHelper.getDaoSession().getUserDao().queryRaw("where IS_USING=?", "1");
        assertEquals(1, saved.size());
        assertEquals(userId, saved.get(0).getUserId());
        assertEquals(account, saved.get(0).getAccountNum());
        // The login origin is stored under this preference key, read as 0 when it is absent.
        assertEquals(origin, AppPreference.getIntValue("key_game_login_origin", 0));
        JSONObject made = BackendStandIn.userDetail(userId);
        assertEquals(nickname, made.getString("nick_name"));
        assertEquals(gender, made.getInt("gender"));
        TestSupport.waitFor(() -> BackendStandIn.isOnline(userId));
    }

    private static SendAuth.Resp authResp(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        // Each response carries WXManager's canonical class name as its state.
        resp.state = WXManager.class.getCanonicalName();
        return resp;
    }

    /**
     * QQ SDK的回答
     */
    private static class Answer implements IUiListener {
        /**
         * Records what the QQ SDK reports; onError keeps nothing, so an error leaves result null
         * and cancelled false.
         */
        Object result;
        boolean cancelled;

        @Override
        public void onComplete(Object o) {
            result = o;
        }

        @Override
        public void onError(UiError uiError) {
        }

        @Override
        public void onCancel() {
            cancelled = true;
        }
    }
}
