/*
 * Each test builds FriendInfoActivity with a user_id extra and waits until the nickname text is
 * filled. It then checks views under the window's decor view against what BackendStandIn holds.
 * setUp gives the other user a city and a birth date, and the expected city and constellation text
 * come from them. Whether the two users are friends when the page opens decides whether the add
 * button or the delete text is offered.
 */
package com.dravibex.pipihappy.ui.message;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dravibex.pipihappy.R;
import com.dravibex.pipihappy.standin.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.dravibex.pipihappy.TestSupport.dialogView;
import static com.dravibex.pipihappy.TestSupport.signIn;
import static com.dravibex.pipihappy.TestSupport.waitFor;
import static com.dravibex.pipihappy.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * FriendInfoActivity shows another user's profile and played games from the stand-in,
 * sends a friend request, and deletes a friend after the confirm dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendInfoActivityTest {

    /**
     * me is the signed-in viewer; other is the profile shown in most tests.
     */
    private int me, other;
    private FriendInfoActivity activity;

    @Before
    public void setUp() throws Exception {
        BackendStandIn.start();
        BackendStandIn.reset();
        me = signIn("13800000015", "小明");
        other = BackendStandIn.addUser("13900000015", "阿花", 2);
        BackendStandIn.changeProfile(other, 5, "杭州");
        // Gives other the city 杭州 and the birth date 2000-1-25, which detailsAndPlayedGamesShown
        // expects as 杭州 and 水瓶座.
        BackendStandIn.changeProfile(other, 4, "2000-1-25");
    }

    private View open(int userId) {
        activity = Robolectric.buildActivity(FriendInfoActivity.class, new Intent().putExtra("user_id", userId))
                .setup().get();
        TextView nickname = activity.findViewById(R.id.activity_friend_info_nickname_tv);
        // Tests read the other detail views right after this wait, relying on the nickname being
        // filled in the same load.
        waitFor(() -> nickname.getText().length() > 0);
        // The decor view lets tests look up any view in the activity's window.
        return activity.getWindow().getDecorView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsAndPlayedGamesShown() {
        // Game 1 with last argument 6 shows as 五子棋 with 6胜; game 5 shows as 连连看.
        BackendStandIn.addPlayedGame(other, 1, 10, 6);
        BackendStandIn.addPlayedGame(other, 5, 3, 1);
        View root = open(other);
        assertEquals("阿花", text(root, R.id.activity_friend_info_nickname_tv));
        assertEquals("杭州\t水瓶座", text(root, R.id.activity_friend_info_city_constellation_tv));
        // No sign was set, so the default_sign text is shown.
        assertEquals(activity.getString(R.string.default_sign), text(root, R.id.activity_friend_info_sign_tv));
        assertEquals("账号：" + other, text(root, R.id.activity_friend_info_account_tv));
        assertEquals(View.GONE, root.findViewById(R.id.activity_friend_info_empty_tv).getVisibility());
        RecyclerView games = root.findViewById(R.id.activity_friend_info_game_rv);
        // The game list fills after its own load, so its child count is polled.
        waitFor(() -> games.getChildCount() == 2);
        assertEquals("五子棋", text(games.getChildAt(0), R.id.items_played_game_name_tv));
        assertEquals("6胜", text(games.getChildAt(0), R.id.items_played_game_win_tv));
        assertEquals("连连看", text(games.getChildAt(1), R.id.items_played_game_name_tv));
        // Not yet friends: add is visible, and delete is invisible but still takes its space.
        assertEquals(View.VISIBLE, root.findViewById(R.id.activity_friend_info_add_btn).getVisibility());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.activity_friend_info_delete_tv).getVisibility());
    }

    @Test
    public void addSendsTheRequestOnce() {
        View root = open(other);
        root.findViewById(R.id.activity_friend_info_add_btn).performClick();
        waitForToast(R.string.friend_apply_send);
        assertTrue(BackendStandIn.hasFriendRequest(me, other));
        root.findViewById(R.id.activity_friend_info_add_btn).performClick();
        // The second add is answered with the not_redo_add toast.
        waitForToast(R.string.not_redo_add);
    }

    @Test
    public void deleteAfterConfirm() {
        BackendStandIn.makeFriends(me, other);
        View root = open(other);
        View delete = root.findViewById(R.id.activity_friend_info_delete_tv);
        assertEquals(View.VISIBLE, delete.getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.activity_friend_info_add_btn).getVisibility());
        delete.performClick();
        assertEquals(activity.getString(R.string.sure_delete_friend), text(dialogView(activity), R.id.dialog_logout_title_tv));
        // Cancel leaves the friendship in place.
        dialogView(activity).findViewById(R.id.dialog_logout_cancel_btn).performClick();
        assertTrue(BackendStandIn.areFriends(me, other));
        delete.performClick();
        // Only the sure button deletes the friend.
        dialogView(activity).findViewById(R.id.dialog_logout_sure_btn).performClick();
        waitForToast(R.string.delete_friend_success);
        assertFalse(BackendStandIn.areFriends(me, other));
    }

    @Test
    public void ownProfileOffersNoAction() {
        // On one's own profile neither add nor delete is offered.
        View root = open(me);
        assertEquals(View.GONE, root.findViewById(R.id.activity_friend_info_add_btn).getVisibility());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.activity_friend_info_delete_tv).getVisibility());
    }
}
