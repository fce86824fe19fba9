/*
 * Robolectric tests of MessageListFragment's conversation list. setUp signs in, adds two friends
 * and has each send chat messages from its own ChatClient socket. After each message it waits
 * until ChatManager holds it, and only then hosts the fragment, so the list is built from stored
 * messages. Each test reads the rows through MessageScreens.assertRows, which joins each row's
 * shown texts with "|" and matches one line per row against a regex.
 */
package com.dravibex.pipihappy.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.dravibex.pipihappy.R;
import com.dravibex.pipihappy.TestSupport;
import com.dravibex.pipihappy.core.AppApplication;
import com.dravibex.pipihappy.core.manager.chat.ChatManager;
import com.dravibex.pipihappy.db.LastMessage;
import com.dravibex.pipihappy.standin.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.dravibex.pipihappy.ui.message.MessageScreens.assertRows;
import static com.dravibex.pipihappy.ui.message.MessageScreens.send;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageListFragmentTest {

    private int me, first, second;
    private ChatManager manager;
    private RecyclerView list;

    /** Lets first send two messages, then second one, before the list is shown. */
    @Before
    public void setUp() throws Exception {
        BackendStandIn.start();
        BackendStandIn.reset();
        me = TestSupport.signIn("13800000001", "我");
        first = MessageScreens.user("阿大", me);
        second = MessageScreens.user("小白", me);
        manager = AppApplication.getInstance().getManager(ChatManager.class);
        // send_dt is in seconds. Offsets of 300, 200 and 100 seconds make 一 the oldest message and
        // 三 the newest, which fixes the row order the tests expect.
        long now = System.currentTimeMillis() / 1000;
        try (BackendStandIn.ChatClient a = new BackendStandIn.ChatClient(first);
             BackendStandIn.ChatClient b = new BackendStandIn.ChatClient(second)) {
            say(a, first, "一", now - 300, 1);
            say(a, first, "二", now - 200, 2);
            say(b, second, "三", now - 100, 1);
        }
        list = MessageScreens.host(new MessageListFragment()).getView().findViewById(R.id.fragment_message_list_data_rv);
    }

    /** from sends text and waits until the app has stored it as from's count-th message. */
    private void say(BackendStandIn.ChatClient client, int from, String text, long sendSec, int count) throws Exception {
        send(client, from, me, 701, text, sendSec);
        // count is the sender's running total in ChatManager, not a per-call count: first reaches
        // 1 and then 2, second reaches 1, and a later message from first needs 3.
        TestSupport.waitFor(() -> manager.getMessage(from).size() == count);
    }

    @Test
    public void conversationsNewestFirstWithUnreadBadges() {
        // Rows from top to bottom: a 皮皮虾 row with any texts, then 小白 (newest, 三, one unread), then
        // 阿大 (二, two unread); .* passes over the texts between the name and the last message.
        assertRows(list, "皮皮虾\\|[^\n]*\n小白\\|.*\\|三\\|1\\|\n阿大\\|.*\\|二\\|2\\|\n");

        // Child 2 is the 阿大 row, by the order just asserted.
        list.getChildAt(2).performClick();
        // The badge is hidden now and texts() skips hidden TextViews, so 阿大's row ends at 二| while
        // 小白 keeps its 1.
        assertRows(list, "阿大\\|.*\\|二\\|\n皮皮虾\\|[^\n]*\n小白\\|.*\\|三\\|1\\|\n");
        for (LastMessage last : manager.getLastMessage()) {
            assertEquals(last.getUserId() == second ? 1 : 0, last.getUnreadNum());
        }
        Intent intent = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(first, intent.getIntExtra(ChatActivity.KEY_FRIEND_USER_ID, 0));
        assertEquals("阿大", intent.getStringExtra(ChatActivity.KEY_FRIEND_USER_NICKNAME));
    }

    @Test
    public void aMessageArrivingWhileShownMovesItsRowToTheTop() throws Exception {
        try (BackendStandIn.ChatClient a = new BackendStandIn.ChatClient(first)) {
            say(a, first, "四", System.currentTimeMillis() / 1000, 3);
        }
        // The badge reads 3: the two earlier unread messages plus 四.
        assertRows(list, "阿大\\|.*\\|四\\|3\\|\n皮皮虾\\|[^\n]*\n小白\\|.*\\|三\\|1\\|\n");
    }

    @Test
    public void aRemovedListFollowsNoMoreMessages() throws Exception {
        FragmentManager fragments = ((AppCompatActivity) list.getContext()).getSupportFragmentManager();
        // The only fragment in the host activity is the MessageListFragment that host() added;
        // commitNow removes it at once.
        fragments.beginTransaction().remove(fragments.getFragments().get(0)).commitNow();
        int third = MessageScreens.user("小黑", me);
        try (BackendStandIn.ChatClient c = new BackendStandIn.ChatClient(third)) {
            say(c, third, "五", System.currentTimeMillis() / 1000, 1);
        }
        // say() has already waited until ChatManager stored 五. The removed fragment's adapter
        // still holding its three rows shows that it no longer follows new messages.
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
