/*
 * Robolectric tests of ChatActivity against BackendStandIn. setUp signs in me, creates a friend
 * and opens a ChatClient as that friend. Tests push messages to the activity with
 * MessageScreens.send and read what it sent with MessageScreens.received. Each test opens the chat
 * with an intent carrying a user's id and nickname. It then checks what the other client receives,
 * what ChatManager stored for the conversation and the rows the RecyclerView shows. tearDown
 * closes the friend's client after every test.
 */
package com.dravibex.pipihappy.ui.message;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dravibex.library.util.handler.MessageSender;
import com.dravibex.pipihappy.R;
import com.dravibex.pipihappy.TestSupport;
import com.dravibex.pipihappy.core.AppApplication;
import com.dravibex.pipihappy.core.manager.chat.ChatManager;
import com.dravibex.pipihappy.standin.BackendStandIn;
import com.dravibex.pipihappy.ui.BrowserActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static com.dravibex.pipihappy.ui.message.MessageScreens.received;
import static com.dravibex.pipihappy.ui.message.MessageScreens.send;
import static com.dravibex.pipihappy.ui.message.MessageScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private int me, friend;
    /**
     * Connected as the friend; tests send through it and read what the activity sent to the
     * friend.
     */
    private BackendStandIn.ChatClient friendClient;
    private ChatActivity chat;

    @Before
    public void setUp() throws Exception {
        BackendStandIn.start();
        BackendStandIn.reset();
        me = TestSupport.signIn("13800000001", "我");
        // The friend is created with me as second argument; the stranger in aStrangerCanBeAdded
        // gets 0 and is offered the add-friend bar.
        friend = MessageScreens.user("小红", me);
        friendClient = new BackendStandIn.ChatClient(friend);
    }

    @After
    public void tearDown() {
        friendClient.close();
    }

    private void open(int userId, String nickname) {
        Intent intent = new Intent().putExtra(ChatActivity.KEY_FRIEND_USER_ID, userId)
                .putExtra(ChatActivity.KEY_FRIEND_USER_NICKNAME, nickname);
        // setup() runs the lifecycle up to resume, so the extras are read before the test touches
        // any view.
        chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /** Waits until the conversation with friend holds count stored messages; returns the last. */
    private com.dravibex.pipihappy.db.Message stored(int count) {
        // ChatManager holds both received and sent messages, so the count grows with each one in
        // either direction.
        ChatManager manager = AppApplication.getInstance().getManager(ChatManager.class);
        TestSupport.waitFor(() -> manager.getMessage(friend).size() == count);
        // count must be at least 1; the last message is at index count - 1.
        return manager.getMessage(friend).get(count - 1);
    }

    private String shown() {
        return texts(chat.findViewById(R.id.activity_chat_data_rv));
    }

    @Test
    public void textsAreSentStoredAndShownWithTheHistory() throws Exception {
        // Sent as an incoming message dated a minute ago and stored before the chat opens, so it
        // can only appear as history.
        send(friendClient, friend, me, 701, "在吗", System.currentTimeMillis() / 1000 - 60);
        stored(1);
        open(friend, "小红");
        assertEquals("小红", ((TextView) chat.findViewById(R.id.activity_chat_title_iv)).getText().toString());
        assertTrue(shown().contains("在吗|"));

        EditText input = chat.findViewById(R.id.activity_chat_msg_et);
        // Blank input is refused with the send_msg_empty toast, and nothing is sent.
        input.setText("  ");
        chat.findViewById(R.id.chat_chat_send_msg_tv).performClick();
        assertEquals(chat.getString(R.string.send_msg_empty), ShadowToast.getTextOfLatestToast());
        // Surrounding spaces are trimmed: the friend receives and the store keeps 你好, and the
        // input is cleared.
        input.setText(" 你好 ");
        chat.findViewById(R.id.chat_chat_send_msg_tv).performClick();
        JSONObject got = received(friendClient);
        assertEquals("你好", got.getString("content"));
        assertEquals(me, got.getInt("send_id"));
        // A text message goes out as type 1 with me as sender.
        assertEquals(1, got.getInt("type"));
        assertEquals("你好", stored(2).getContent());
        assertEquals("", input.getText().toString());

        // A message received while the chat is open appears without reopening.
        send(friendClient, friend, me, 701, "好的", System.currentTimeMillis() / 1000);
        TestSupport.waitFor(() -> shown().contains("好的|"));
        // The regex checks order: history, then the sent text, then the new incoming one.
        assertTrue(shown().matches(".*在吗\\|.*你好\\|.*好的\\|.*"));

        chat.finish();
        // Reopening rebuilds the list from storage, with the same three messages in the same
        // order.
        open(friend, "小红");
        assertTrue(shown().matches(".*在吗\\|.*你好\\|.*好的\\|.*"));
    }

    @Test
    public void aClosedChatTakesNoMoreMessages() throws Exception {
        Intent intent = new Intent().putExtra(ChatActivity.KEY_FRIEND_USER_ID, friend)
                .putExtra(ChatActivity.KEY_FRIEND_USER_NICKNAME, "小红");
        // destroy() runs before the second chat opens, so the first activity is already gone when
        // the message comes.
        ChatActivity closed = Robolectric.buildActivity(ChatActivity.class, intent).setup().destroy().get();
        open(friend, "小红");
        send(friendClient, friend, me, 701, "好的", System.currentTimeMillis() / 1000);
        TestSupport.waitFor(() -> shown().contains("好的|"));
        // The destroyed chat's adapter stays empty while the open one shows the message.
        assertEquals(0, ((RecyclerView) closed.findViewById(R.id.activity_chat_data_rv)).getAdapter().getItemCount());
    }

    @Test
    public void picturesGameInvitesAndRealSpeakAreSent() throws Exception {
        BackendStandIn.addGame(1, "五子棋");
        BackendStandIn.setTalkText("快来一起玩！");
        open(friend, "小红");
        ViewGroup more = chat.findViewById(R.id.activity_chat_more_view);

        // 相册：先要存储权限，选中的GIF不发送，其他图片转成JPEG上传后发出
        chat.findViewById(R.id.activity_chat_pic_iv).performClick();
        // Child 1 of the more panel is the album entry; it asks for WRITE_EXTERNAL_STORAGE before
        // opening the picker.
        more.getChildAt(1).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(chat).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is recorded first, then the callback is called directly; after that the
        // activity starts the album picker.
        chat.onRequestPermissionsResult(321, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent album = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        // a.gif is refused with the format-error toast and sends nothing, so the stored count
        // below starts at 1.
        shadowOf(chat).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(chat.getCacheDir(), "a.gif"))));
        assertEquals(chat.getString(R.string.user_update_avatar_format_error), ShadowToast.getTextOfLatestToast());
        File picture = new File(chat.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(chat).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        JSONObject got = received(friendClient);
        // Picture messages go out as type 3, with the uploaded file's URL as content.
        assertEquals(3, got.getInt("type"));
        assertTrue(got.getString("content").startsWith(BackendStandIn.BASE_URL + "/file_api?user_id="));
        assertEquals(got.getString("content"), stored(1).getContent());

        // 喊话：服务器给的话发给对方
        chat.findViewById(R.id.activity_chat_real_speak_iv).performClick();
        got = received(friendClient);
        // The real-speak message goes out as type 5 and stores the text set by setTalkText.
        assertEquals(5, got.getInt("type"));
        assertEquals("快来一起玩！", stored(2).getContent());

        // 小游戏：点游戏开房间，游戏页报来房间号后发出邀请
        chat.findViewById(R.id.activity_chat_game_iv).performClick();
        // gameInfos is filled asynchronously; before it is set there are no game views to click.
        TestSupport.waitFor(() -> chat.gameInfos != null);
        ((ViewGroup) chat.findViewById(R.id.activity_chat_mini_game_view)).getChildAt(0).performClick();
        Intent game = shadowOf(chat).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), game.getComponent().getClassName());
        String url = BackendStandIn.BASE_URL + "/mini_game/1/index.html?";
        // The link carries my id, the friend's id as createRoom, and the game type.
        assertEquals(url + "uid=" + me + "&createRoom=" + friend + "&gameType=pipiShrimp",
                game.getStringExtra(BrowserActivity.EXTRA_DATA_KEY_LOADING_URL));
        Message message = new Message();
        message.what = 3;
        Bundle data = new Bundle();
        data.putString("code", "8888");
        message.setData(data);
        // A Message with what 3 and a code in its data, sent through MessageSender, reports the
        // room; the invite must carry 8888.
        MessageSender.sendMessage(message);
        got = received(friendClient);
        assertEquals(4, got.getInt("type"));
        assertEquals(1, got.getInt("little_game_id"));
        // The invite stores a link for the friend: uid is the friend's id and inviteRoom is the
        // reported code.
        assertEquals(url + "uid=" + friend + "&inviteRoom=8888", stored(3).getContent());
        // Three rows, for the picture, the real speak and the invite; the refused GIF added none.
        assertEquals(3, ((RecyclerView) chat.findViewById(R.id.activity_chat_data_rv)).getAdapter().getItemCount());
    }

    @Test
    public void aStrangerCanBeAdded() throws Exception {
        int stranger = MessageScreens.user("路人", 0);
        // try-with-resources closes the stranger's client even when an assertion fails.
        try (BackendStandIn.ChatClient strangerClient = new BackendStandIn.ChatClient(stranger)) {
            open(stranger, "路人");
            TestSupport.waitFor(() -> chat.findViewById(R.id.activity_chat_friend_info_ll).isShown());
            assertTrue(texts(chat.findViewById(R.id.activity_chat_friend_info_ll)).startsWith("路人|"));

            chat.findViewById(R.id.activity_chat_add_friend_tv).performClick();
            JSONObject got = received(strangerClient);
            // Adding sends msg_type 401 to the stranger, records the request, shows the success
            // toast and hides the bar.
            assertEquals(401, got.getInt("msg_type"));
            assertEquals(me, got.getInt("send_id"));
            assertTrue(BackendStandIn.hasFriendRequest(me, stranger));
            assertEquals(chat.getString(R.string.friend_add_success), ShadowToast.getTextOfLatestToast());
            assertFalse(chat.findViewById(R.id.activity_chat_friend_info_ll).isShown());

            // A second add is refused with the friend_add_fail_repeat toast.
            chat.findViewById(R.id.activity_chat_add_friend_tv).performClick();
            TestSupport.waitForToast(R.string.friend_add_fail_repeat);
        }
    }
}
