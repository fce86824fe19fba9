package com.dravibex.pipihappy;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dravibex.pipihappy.core.AppApplication;
import com.dravibex.pipihappy.core.manager.user.UserInfoManager;
import com.dravibex.pipihappy.standin.BackendStandIn;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: running the main looper until a callback has come, and signing a user in
 * through the app's own sign-in calls against the backend stand-in.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Lets the main looper run until the condition holds; fails after ten seconds.
     */
    public static void waitFor(Callable<Boolean> condition) {
        // Wall-clock deadline, because the looper's clock moves only when it is idled.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                // idle() runs only tasks already due; the sleep gives other threads time to post
                // their callbacks.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // Only exceptions from condition or sleep are wrapped; fail's AssertionError is an
            // Error and passes through unchanged.
            throw new AssertionError(e);
        }
    }

    /**
     * The view of the dialog fragment that activity showed last, once the main looper has run.
     */
    public static View dialogView(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Takes the last fragment to be the dialog; an empty list throws
        // IndexOutOfBoundsException.
        return fragments.get(fragments.size() - 1).getView();
    }

    /**
     * Lets the main looper run until the latest toast shows the string resId.
     */
    public static void waitForToast(int resId) {
        waitFor(() -> RuntimeEnvironment.getApplication().getString(resId).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Makes an account at the stand-in and signs it in by phone code (UserInfoManager), then waits
     * until its chat session is online. Returns the new user's id.
     */
    public static int signIn(String phone, String nickname) {
        return signIn(phone, nickname, 1);
    }

    /**
     * As signIn(phone, nickname), for an account of the given gender (0: not chosen yet).
     */
    public static int signIn(String phone, String nickname, int gender) {
        BackendStandIn.start();
        final int userId = BackendStandIn.addUser(phone, nickname, gender);
        final UserInfoManager manager = AppApplication.getInstance().getManager(UserInfoManager.class);
        // -2 means no answer yet; result[0] is for the code request, result[1] for the login.
        final int[] result = {-2, -2};
        manager.getVerifyCode(phone, (r, msgId) -> result[0] = r);
        waitFor(() -> result[0] != -2);
        manager.phoneLogin(phone, BackendStandIn.verifyCode(phone), (r, msgId) -> result[1] = r);
        // A login answer alone is not enough: the chat session must also be online.
        waitFor(() -> result[1] != -2 && BackendStandIn.isOnline(userId));
        assertEquals(0, result[1]);
        return userId;
    }
}
