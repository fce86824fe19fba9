/*
 * Robolectric test of NewFriendListActivity's request list. Two users who are not friends of the
 * signed-in user ask to befriend them; one request is accepted and the other refused. Each step is
 * checked both on screen and in BackendStandIn's state. The asker keeps a ChatClient open so it
 * can receive the acceptance.
 */
package com.dravibex.pipihappy.ui.message;

import android.support.v7.widget.RecyclerView;

import com.dravibex.pipihappy.R;
import com.dravibex.pipihappy.TestSupport;
import com.dravibex.pipihappy.standin.BackendStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.dravibex.pipihappy.ui.message.MessageScreens.assertRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NewFriendListActivityTest {

    @Test
    public void requestsAreListedAcceptedAndRefused() throws Exception {
        BackendStandIn.start();
        BackendStandIn.reset();
        int me = TestSupport.signIn("13800000001", "我");
        int asker = MessageScreens.user("小明", 0), other = MessageScreens.user("小刚", 0);
        BackendStandIn.addFriendRequest(asker, me);
        BackendStandIn.addFriendRequest(other, me);
        try (BackendStandIn.ChatClient askerClient = new BackendStandIn.ChatClient(asker)) {
            RecyclerView list = Robolectric.buildActivity(NewFriendListActivity.class).setup().get().findViewById(R.id.swipe_target);
            TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
            // BackendStandIn lists requests newest first (op 108002 with filter 2 reverses the
            // asks), so 小刚, who asked second, comes above 小明.
            assertRows(list, "小刚\\|.*\n小明\\|.*\n");

            // Child 1 is 小明's row.
            list.getChildAt(1).findViewById(R.id.items_activity_new_friend_adapter_accept_tv).performClick();
            // received() waits for a 301 push on the asker's socket; its body must be a 401
            // friend-request message saying 同意.
            JSONObject agreed = MessageScreens.received(askerClient);
            assertEquals(401, agreed.getInt("msg_type"));
            assertEquals("同意", agreed.getString("content"));
            assertTrue(BackendStandIn.areFriends(me, asker));
            TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
            assertRows(list, "小刚\\|.*\n");

            list.getChildAt(0).findViewById(R.id.items_activity_new_friend_adapter_refuse_tv).performClick();
            TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 0);
            // Refusing only drops the request; no friendship is made.
            assertFalse(BackendStandIn.hasFriendRequest(other, me));
            assertFalse(BackendStandIn.areFriends(me, other));
        }
    }
}
