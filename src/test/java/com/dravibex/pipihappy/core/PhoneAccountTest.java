/*
 * Runs UserInfoManager's phone account calls against BackendStandIn and checks the result and
 * message id each reports, through call, which waits for the listener. Codes are read back from
 * the backend after getVerifyCode, and the backend's records show the saved user, the stored
 * password and the online state. The refusal test reaches each error in turn, so its steps depend
 * on order: the second code request comes too soon, and the aged code is reported ahead of the
 * missing account.
 */
package com.dravibex.pipihappy.core;

import com.dravibex.pipihappy.R;
import com.dravibex.pipihappy.TestSupport;
import com.dravibex.pipihappy.core.manager.user.LoginStateChangeListener;
import com.dravibex.pipihappy.core.manager.user.UserInfoManager;
import com.dravibex.pipihappy.db.DBHelper;
import com.dravibex.pipihappy.db.User;
import com.dravibex.pipihappy.standin.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Sign in by phone code, register, reset the password, and the message each refusal
 * of the user API gives (UserApiErrCode).
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneAccountTest {

    private static final String PHONE = "13900000002";
    /**
     * Success gives result 0 and message id 0.
     */
    private static final int[] OK = {0, 0};
    private UserInfoManager users;

    @Before
    public void setUp() {
        BackendStandIn.start();
        BackendStandIn.reset();
        users = AppApplication.getInstance().getManager(UserInfoManager.class);
    }

    @Test
    public void phoneSignInSavesUserAndConnects() throws Exception {
        int userId = BackendStandIn.addUser(PHONE, "小明", 1);
        assertArrayEquals(OK, call(l -> users.getVerifyCode(PHONE, l)));
        String code = BackendStandIn.verifyCode(PHONE);
        assertNotNull(code);
        // Picks a code certain to differ: if the real one is "123456" it sends "654321", otherwise
        // "123456".
        assertArrayEquals(new int[]{-1, R.string.error_verify_code_fail},
                call(l -> users.phoneLogin(PHONE, code.equals("123456") ? "654321" : "123456", l)));

        assertArrayEquals(OK, call(l -> users.phoneLogin(PHONE, code, l)));
        // Exactly one row is marked in use, and it belongs to the signed-in user.
        List<User> saved = DBHelper.getDaoSession().getUserDao().queryRaw("where IS_USING=?", "1");
        assertEquals(1, saved.size());
        assertEquals(userId, saved.get(0).getUserId());
        assertEquals(BackendStandIn.signInData(userId).getString("check_key"), saved.get(0).getCheckKey());
        TestSupport.waitFor(() -> BackendStandIn.isOnline(userId));
    }

    @Test
    public void registerWithMd5PasswordThenResetIt() {
        call(l -> users.getVerifyCode(PHONE, l));
        // phoneRegister takes the code as an int.
        int code = Integer.parseInt(BackendStandIn.verifyCode(PHONE));
        assertArrayEquals(OK, call(l -> users.phoneRegister(PHONE, code, "abc123", "新人", 2, l)));
        // The backend holds a 32-hex-digit digest, not the plain "abc123".
        assertEquals("e9a5b934db6905019371cfe0d9a9ede8", BackendStandIn.password(PHONE));
        assertEquals(PHONE, users.getCurrentUserInfo().getAccountNum());
        TestSupport.waitFor(() -> BackendStandIn.isOnline(users.getCurrentUserInfo().getUserId()));

        // The same code is accepted again after the register.
        assertArrayEquals(OK, call(l -> users.forgetPwd(PHONE, code, "123456", l)));
        assertEquals("e14fcd72fc01736928c70c08a0328de5", BackendStandIn.password(PHONE));

        assertArrayEquals(new int[]{-1, R.string.error_account_exist},
                call(l -> users.phoneRegister(PHONE, code, "abc123", "又一个", 1, l)));
    }

    @Test
    public void refusedRequestsGiveTheirMessages() {
        assertArrayEquals(new int[]{-1, R.string.error_send_code_fail}, call(l -> users.getVerifyCode("", l)));
        call(l -> users.getVerifyCode(PHONE, l));
        assertArrayEquals(new int[]{-1, R.string.error_request_often}, call(l -> users.getVerifyCode(PHONE, l)));
        String code = BackendStandIn.verifyCode(PHONE);
        // No account was added for PHONE, so the login is refused.
        assertArrayEquals(new int[]{-1, R.string.error_account_not_exist}, call(l -> users.phoneLogin(PHONE, code, l)));
        BackendStandIn.ageVerifyCode(PHONE, BackendStandIn.CODE_LIFE_MS + 1000);
        // The code is aged 1 s past its life; the expiry is reported even though the account is
        // still missing.
        assertArrayEquals(new int[]{-1, R.string.error_verify_code_out_time}, call(l -> users.phoneLogin(PHONE, code, l)));

        BackendStandIn.answerHttp(200, "<html>busy</html>");
        assertArrayEquals(new int[]{-1, R.string.error_unknown}, call(l -> users.phoneLogin(PHONE, code, l)));
        BackendStandIn.answerHttp(500, "down");
        assertArrayEquals(new int[]{-1, R.string.error_net_error}, call(l -> users.phoneLogin(PHONE, code, l)));
    }

    /** Runs one UserInfoManager call and returns what its listener got: {result, msgId}. */
    private static int[] call(Consumer<LoginStateChangeListener> request) {
        // -2 marks no answer yet, since the listener reports 0 or -1.
        int[] got = {-2, -2};
        request.accept((result, msgId) -> {
            got[0] = result;
            got[1] = msgId;
        });
        TestSupport.waitFor(() -> got[0] != -2);
        return got;
    }
}
