/*
 * Each test signs in one user (me) through TestSupport, adds a second account (friend) to
 * BackendStandIn and records every chat event from ChatManager. A ChatClient logged in as friend
 * sends 107 packets and reads what reaches it. The assertions cover stored messages, last-message
 * rows, unread counts and listener calls. The type numbers expected on each side show the mapping:
 * an incoming 701 is stored as 7010, and a local 7011 goes out as 701 with send_dt in seconds.
 */
package com.dravibex.pipihappy.chat;

import com.dravibex.library.util.handler.MessageHandler;
import com.dravibex.pipihappy.TestSupport;
import com.dravibex.pipihappy.core.AppApplication;
import com.dravibex.pipihappy.core.entity.chat.FriendMsgInfo;
import com.dravibex.pipihappy.core.manager.WcpManager;
import com.dravibex.pipihappy.core.manager.chat.ChatManager;
import com.dravibex.pipihappy.db.LastMessage;
import com.dravibex.pipihappy.db.Message;
import com.dravibex.pipihappy.standin.BackendStandIn;
import com.dravibex.pipihappy.standin.BackendStandIn.ChatClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

/**
 * Chat messages and friend requests from a second user reach
 * ChatManager, its tables and its listeners; a sent message is confirmed by 108 and stored.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMessagesTest {
    /**
     * received and sentFlags grow together, so the same index describes the same event.
     */
    private final List<FriendMsgInfo> received = new ArrayList<>();
    private final List<Boolean> sentFlags = new ArrayList<>();
    private ChatManager chat;
    private int me, friend;

    @Before
    public void setUp() {
        BackendStandIn.start();
        BackendStandIn.reset();
        me = TestSupport.signIn("13900000001", "我");
        // friend exists only at BackendStandIn and is not signed in from the app; the tests talk
        // as friend through a ChatClient.
        friend = BackendStandIn.addUser("13900000002", "小明", 2);
        chat = AppApplication.getInstance().getManager(ChatManager.class);
        // isSend is expected to be false for incoming messages and true once an outgoing one is
        // confirmed.
        chat.addChatEventListener((info, isSend) -> {
            received.add(info);
            sentFlags.add(isSend);
        });
    }

    @Test
    public void textFromASecondUserIsStoredCountedAndDelivered() throws Exception {
        // Try-with-resources closes the friend's connection before the stored state is checked.
        try (ChatClient other = new ChatClient(friend)) {
            say(other, 701, "你好");
            TestSupport.waitFor(() -> received.size() == 1);
            // Unread counts rise by one per incoming message while no chat with friend is open: 1,
            // then 2.
            assertEquals(1, lastMessageWith(friend).getUnreadNum());
            say(other, 701, "在吗");
            TestSupport.waitFor(() -> received.size() == 2);
            assertEquals(2, lastMessageWith(friend).getUnreadNum());
            // 正在和他聊天时不计未读
            chat.setChatingUserId(friend);
            say(other, 701, "看到了吗");
            TestSupport.waitFor(() -> received.size() == 3);
            // Expected to drop to 0, not to stay at 2 or become 3, once the message arrives while
            // chatting with friend.
            assertEquals(0, lastMessageWith(friend).getUnreadNum());
        }
        FriendMsgInfo first = received.get(0);
        assertEquals(asList(false, false, false), sentFlags);
        // The 701 sent by friend is expected to come out as 7010 on the receiving side.
        assertEquals(7010, first.getMsgType());
        assertEquals("小明", first.getFriendNickname());
        // 线上的秒在收到时换成毫秒
        assertEquals(System.currentTimeMillis(), Long.parseLong(first.getSendDt()), 60000);
        // Compared as sets, so the order in which getMessage returns them does not matter.
        assertEquals(new HashSet<>(asList("你好", "在吗", "看到了吗")), contents(chat.getMessage(friend)));
        assertEquals("看到了吗", lastMessageWith(friend).getContent());
    }

    @Test
    public void friendRequestRaisesMessage8AndAgreementMessage7() throws Exception {
        List<int[]> bus = new ArrayList<>();
        MessageHandler handler = new MessageHandler(msg -> bus.add(new int[]{msg.what, msg.arg1}));
        handler.registMessage(7);
        handler.registMessage(8);
        List<FriendMsgInfo> asks = new ArrayList<>(), friendEvents = new ArrayList<>();
        chat.addOnAddFriendListener(asks::add);
        chat.addOnFriendListener(friendEvents::add);
        try (ChatClient other = new ChatClient(friend)) {
            say(other, 401, "");
            TestSupport.waitFor(() -> bus.size() == 1);
            say(other, 401, "同意");
            TestSupport.waitFor(() -> bus.size() == 2);
        } finally {
            // The finally block unregisters the handler even when a wait times out, so it stops
            // collecting what 7 and 8.
            handler.unregistMessages();
        }
        assertEquals(8, bus.get(0)[0]);
        assertEquals(friend, bus.get(0)[1]);
        assertEquals(7, bus.get(1)[0]);
        assertEquals(1, asks.size());
        assertEquals(friend, asks.get(0).getSendId());
        // The friend listener is expected to have received exactly what the add-friend listener
        // did.
        assertEquals(asks, friendEvents);
    }

    @Test
    public void messagesKeptWhileOfflineComeInThe112BatchAfterLogin() throws Exception {
        List<FriendMsgInfo> asks = new ArrayList<>();
        chat.addOnAddFriendListener(asks::add);
        WcpManager wcp = AppApplication.getInstance().getManager(WcpManager.class);
        wcp.disconnectSvr(); // 线路断开，其间的消息留在服务器
        TestSupport.waitFor(() -> !BackendStandIn.isOnline(me));
        BackendStandIn.sendChat(me, BackendStandIn.chatMessage(701, friend, me, 1, "离线一"));
        BackendStandIn.sendChat(me, BackendStandIn.chatMessage(401, friend, me, 0, ""));
        BackendStandIn.sendChat(me, BackendStandIn.chatMessage(701, friend, me, 1, "离线二"));
        wcp.reconnect();
        // The wait covers both lists because chats and the request reach different listeners.
        TestSupport.waitFor(() -> received.size() == 2 && asks.size() == 1);
        assertEquals(new HashSet<>(asList("离线一", "离线二")), contents(chat.getMessage(friend)));
        // Both offline chats count as unread.
        assertEquals(2, lastMessageWith(friend).getUnreadNum());
    }

    @Test
    public void sentMessageIsConfirmedBy108AndStored() throws Exception {
        try (ChatClient other = new ChatClient(friend)) {
            // The first packet the friend's connection reads is expected to carry result 0, before
            // any chat arrives.
            assertEquals(0, other.next(5000).getInt("result"));
            // 与ChatActivity.getMsg一样：类型7011，发送时间为毫秒
            FriendMsgInfo info = chat.getMsg(friend, "晚上好");
            info.setMsgType(7011);
            info.setContentType(1);
            info.setSendDt(String.valueOf(System.currentTimeMillis()));
            // The expected result: once 108 confirms the send, the listener gets the same info
            // with isSend true, msgState 1 and a non-empty msgId.
            chat.sendMsg(friend, info);
            TestSupport.waitFor(() -> received.size() == 1);
            assertEquals(asList(true), sentFlags);
            assertEquals(1, info.getMsgState());
            assertFalse(info.getMsgId() == null || info.getMsgId().isEmpty());

            // The push reaching friend is packet 301 whose d.sc is a JSON string; the local 7011
            // with a millisecond send time goes out as 701 with send_dt in seconds.
            JSONObject push = other.next(5000);
            assertEquals(301, push.getInt("id"));
            JSONObject sc = new JSONObject(push.getJSONObject("d").getString("sc"));
            assertEquals(701, sc.getInt("msg_type"));
            assertEquals("晚上好", sc.getString("content"));
            assertEquals(System.currentTimeMillis() / 1000, sc.getLong("send_dt"), 60);
        }
        // The stored row keeps the local type 7011. The last-message row shows no unread count for
        // a message this user sent, and it shows state 1.
        List<Message> stored = chat.getMessage(friend);
        assertEquals(1, stored.size());
        assertEquals(7011, stored.get(0).getMsgType());
        assertEquals("晚上好", stored.get(0).getContent());
        LastMessage last = lastMessageWith(friend);
        assertEquals(0, last.getUnreadNum());
        assertEquals(1, last.getMsgState());
    }

    @Test
    public void friendRequestFromGetMsgCarriesTheSendTimeInSeconds() throws Exception {
        try (ChatClient other = new ChatClient(friend)) {
            assertEquals(0, other.next(5000).getInt("result"));
            chat.sendMsg(friend, chat.getMsg(friend, "同意"));
            JSONObject sc = new JSONObject(other.next(5000).getJSONObject("d").getString("sc"));
            assertEquals(System.currentTimeMillis() / 1000, sc.getLong("send_dt"), 60);
        }
    }

    @Test
    public void refusedSendIsNeitherConfirmedNorStored() throws Exception {
        int nobody = friend + 100; // 服务器上没有这个用户：108 的 result 为1
        FriendMsgInfo info = chat.getMsg(nobody, "晚上好");
        info.setMsgType(7011);
        try (ChatClient other = new ChatClient(friend)) {
            // The refused send is followed by a message from friend, so the wait has something to
            // end on. By then no sent event is expected, msgState still 0 and nothing stored for
            // nobody.
            chat.sendMsg(nobody, info);
            say(other, 701, "你好");
            TestSupport.waitFor(() -> received.size() == 1);
        }
        assertEquals(asList(false), sentFlags);
        assertEquals(0, info.getMsgState());
        assertEquals(0, chat.getMessage(nobody).size());
    }

    /**
     * 第二个用户发一条消息（107）给我
     */
    private void say(ChatClient other, int msgType, String content) throws Exception {
        // Packet shape: id 107 from uid friend, with d naming the receiver (rev_uid) and carrying
        // the chat body built by BackendStandIn.chatMessage in sc.
        other.send(new JSONObject().put("id", 107).put("uid", friend).put("d", new JSONObject()
                .put("rev_uid", me).put("sc", BackendStandIn.chatMessage(msgType, friend, me, 1, content))));
    }

    /**
     * Searches getLastMessage by user id and fails the test when no row matches; the return after
     * fail only satisfies the compiler.
     */
    private LastMessage lastMessageWith(int userId) {
        for (LastMessage m : chat.getLastMessage()) {
            if (m.getUserId() == userId) {
                return m;
            }
        }
        fail("no conversation with " + userId);
        return null;
    }

    /**
     * Equal contents collapse into one entry, so a set can't tell how many copies were stored.
     */
    private static HashSet<String> contents(List<Message> messages) {
        HashSet<String> set = new HashSet<>();
        for (Message m : messages) {
            set.add(m.getContent());
        }
        return set;
    }
}
