/*
 * FriendsListFragment is hosted through MessageScreens.host after setUp signs in me and creates
 * every name in NAMES as a friend. setUp then waits until the adapter holds the friends plus two
 * more items. Tests read the adapter's friend items with names() and the shown rows with
 * MessageScreens.assertRows. They drive the fragment by touching the letter bar, typing a search,
 * refreshing or loading more, and sending from another user's chat client. The red-point count
 * stored in AppPreference before hosting is the badge the 新的朋友 row shows.
 */
package com.dravibex.pipihappy.ui.message;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.dravibex.pipihappy.R;
import com.dravibex.pipihappy.TestSupport;
import com.dravibex.pipihappy.core.AppPreference;
import com.dravibex.pipihappy.standin.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.dravibex.pipihappy.ui.message.MessageScreens.assertRows;
import static com.dravibex.pipihappy.ui.message.MessageScreens.send;
import static com.dravibex.pipihappy.ui.message.MessageScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendsListFragmentTest {

    /** Friends in the server's order; sorted by the first letter of their pinyin ("#" last), in order within a letter. */
    private static final String[] NAMES = {"张伟", "王芳", "7号", "李娜", "刘洋", "陈静", "杨磊", "赵敏", "黄勇", "周杰",
            "吴昊", "孙丽", "马超", "胡歌", "郭靖", "Tom", "何平"};
    /**
     * Tom sorts under T, and 7号, which has no letter, comes last.
     */
    private static final String SORTED = "陈静 郭靖 黄勇 胡歌 何平 李娜 刘洋 马超 孙丽 Tom 王芳 吴昊 杨磊 张伟 赵敏 周杰 7号 ";

    private int me;
    private View root;
    private RecyclerView list;

    @Before
    public void setUp() {
        BackendStandIn.start();
        BackendStandIn.reset();
        me = TestSupport.signIn("13800000001", "我");
        for (String name : NAMES) {
            MessageScreens.user(name, me);
        }
        // Preset badge of 2 under this user's key; the badge test expects 3 after one more
        // request.
        AppPreference.setIntValue("key_friend_list_red_point_num" + me, 2);
        root = MessageScreens.host(new FriendsListFragment()).getView();
        list = root.findViewById(R.id.swipe_target);
        // The 17 friends plus two items that are not friends, one of them the 新的朋友 row at position
        // 0.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == NAMES.length + 2);
    }

    /** The nicknames the list holds, in order, each followed by a space. */
    private String names() {
        FriendsListRecyclerAdapter adapter = (FriendsListRecyclerAdapter) list.getAdapter();
        StringBuilder sb = new StringBuilder();
        // getContentSize counts only friend items, so the extra rows are left out.
        for (int i = 0; i < adapter.getContentSize(); i++) {
            sb.append(adapter.getContentItem(i).getNickname()).append(' ');
        }
        return sb.toString();
    }

    @Test
    public void friendsSortedByPinyinWithALetterBarAndSearch() {
        assertEquals(SORTED, names());
        // Row 0 is 新的朋友 with badge 2, and the first friend of each letter carries that letter.
        assertRows(list, "新的朋友\\|2\\|\nC\\|陈静\\|\nG\\|郭靖\\|\nH\\|黄勇\\|\n(?s).*");

        // 按住字母栏的 L：列表滚到 L 组第一位好友
        View bar = root.findViewById(R.id.fragment_friends_list_sidebar);
        // Pressed at 11.5/27 of the bar's height, the middle of the twelfth of 27 equal slots,
        // which the next assertion expects to be L.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 11.5f / 27, 0));
        assertRows(list, "L\\|李娜\\|\n刘洋\\|\n(?s).*");
        // 新的朋友 is at 0 and 陈静, 郭靖, 黄勇, 胡歌, 何平 at 1 to 5, so 李娜 is at 6.
        assertEquals(6, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());

        EditText search = root.findViewById(R.id.fragment_friends_list_cet);
        // Search matches pinyin initials without regard to case (h, ZW) and Chinese characters;
        // clearing it brings back the full sorted list.
        search.setText("h");
        assertEquals("黄勇 胡歌 何平 ", names());
        search.setText("ZW");
        assertEquals("张伟 ", names());
        search.setText("李");
        assertEquals("李娜 ", names());
        search.setText("");
        assertEquals(SORTED, names());
    }

    @Test
    public void newFriendBadgeCountsRequestsAndOpensTheNewFriends() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        int stranger = MessageScreens.user("路人", 0);
        try (BackendStandIn.ChatClient client = new BackendStandIn.ChatClient(stranger)) {
            // A 401 message from a stranger raises the badge from 2 to 3.
            send(client, stranger, me, 401, "", System.currentTimeMillis() / 1000);
            TestSupport.waitFor(() -> texts(list).startsWith("新的朋友|3|"));
        }
        // Clicking the row clears the badge and starts NewFriendListActivity.
        list.getChildAt(0).performClick();
        assertRows(list, "新的朋友\\|\n(?s).*");
        assertEquals(NewFriendListActivity.class.getName(),
                shadowOf((Activity) root.getContext()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loadMoreAppendsTheNextPage() {
        // Adds friends up to 101 in all; load more must append them until the adapter holds 101 +
        // 2 items.
        for (int i = NAMES.length; i < 101; i++) {
            MessageScreens.user("友" + i, me);
        }
        ((SwipeToLoadLayout) root.findViewById(R.id.fragment_friends_list_stl)).setLoadingMore(true);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 101 + 2);
    }

    @Test
    public void nonLetterNamesKeepTheServersOrder() {
        // 8号 has no letter, like 7号, and is created after it, so after a refresh it follows 7号 at
        // the end.
        MessageScreens.user("8号", me);
        ((SwipeToLoadLayout) root.findViewById(R.id.fragment_friends_list_stl)).setRefreshing(true);
        TestSupport.waitFor(() -> names().equals(SORTED + "8号 "));
    }

    @Test
    public void anAcceptedRequestReloadsTheList() throws Exception {
        int newFriend = MessageScreens.user("安琪", me);
        try (BackendStandIn.ChatClient client = new BackendStandIn.ChatClient(newFriend)) {
            // A 401 message with content 同意 from 安琪 makes the list reload; 安琪 sorts under A, ahead
            // of 陈静.
            send(client, newFriend, me, 401, "同意", System.currentTimeMillis() / 1000);
            TestSupport.waitFor(() -> names().startsWith("安琪 陈静 "));
        }
    }
}
