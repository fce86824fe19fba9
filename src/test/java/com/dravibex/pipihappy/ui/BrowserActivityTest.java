/*
 * Drives BrowserActivity the way its WebView and the app's message bus would, then checks what the
 * activity does in response. A page is simulated by handing a URL to the activity's own
 * WebViewClient, and a bus message by sending it through MessageSender. The checks cover joining
 * and leaving a voice room, the microphone toggle, the exit dialog, closing the page, and sending
 * or accepting friend requests. Each test signs in a new user against BackendStandIn and opens a
 * game URL full screen. A MessageHandler listening for messages 3 and 6 lets the tests wait on
 * what the activity posts back.
 */
package com.dravibex.pipihappy.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravibex.library.util.handler.MessageHandler;
import com.dravibex.library.util.handler.MessageSender;
import com.dravibex.pipihappy.R;
import com.dravibex.pipihappy.TestSupport;
import com.dravibex.pipihappy.core.manager.chat.GVoiceManager;
import com.dravibex.pipihappy.standin.BackendStandIn;
import com.dravibex.pipihappy.ui.home.MiniGameExitDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A game page in BrowserActivity, driven as its WebView drives it (the pages' URLs reach the
 * activity through its WebViewClient's onPageFinished).
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    private int mUserId;
    private String mGameUrl;
    private ActivityController<BrowserActivity> mController;
    private BrowserActivity mActivity;
    private WebView mWebView;
    /** Messages 3 and 6 seen on the message bus, as "what:code". */
    private final List<String> mMessages = new ArrayList<>();
    /**
     * The code part comes from the message's data bundle. A message without that key is recorded
     * with the text "null", which is why the exit check looks for "6:null".
     */
    private final MessageHandler mBus = new MessageHandler(msg -> mMessages.add(msg.what + ":" + msg.getData().getString("code")));

    @Before
    public void setUp() {
        BackendStandIn.start();
        BackendStandIn.reset();
        mUserId = TestSupport.signIn("13900000002", "玩家");
        // This is the same URL that PiFragmentTest expects PiFragment to open for game 1, so the
        // activity starts from the page it would get from the game list.
        mGameUrl = BackendStandIn.BASE_URL + "/mini_game/1/index.html?uid=" + mUserId + "&gameType=pipiShrimp";
        // 与 PiFragment 打开游戏时一样：全屏、隐藏标题栏
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                .putExtra(BrowserActivity.EXTRA_DATA_KEY_LOADING_URL, mGameUrl)
                .putExtra(BrowserActivity.EXTRA_DATA_KEY_HIDE_TITLE, true);
        // setup() takes the activity through create, start and resume. The initial URL has
        // therefore already been loaded when a test begins, and the first test reads it back with
        // getLastLoadedUrl.
        mController = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
        mActivity = mController.get();
        mWebView = mActivity.findViewById(R.id.activity_browser_browser_wv);
        // Only messages 3 and 6 are registered, so other bus traffic, such as the messages the
        // tests send, never lands in mMessages.
        mBus.registMessage(3);
        mBus.registMessage(6);
    }

    @After
    public void tearDown() {
        // The handler is unregistered before the activity is paused, stopped and destroyed, so no
        // test inherits the previous test's listener.
        mBus.unregistMessages();
        mController.pause().stop().destroy();
    }

    /** The page at url has finished loading, as the WebView reports it. */
    private void page(String url) {
        // Robolectric's WebView loads nothing by itself. Calling the installed client directly is
        // how the activity learns that the URL changed.
        shadowOf(mWebView).getWebViewClient().onPageFinished(mWebView, url);
    }

    private void pressBack() {
        // Only the ACTION_DOWN event is dispatched, with no matching up event.
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private <T extends Fragment> T shown(Class<T> type) {
        // The main looper is idled first so pending fragment transactions, such as a dialog being
        // shown or dismissed, are committed before the list is read. The method returns the first
        // fragment of the requested type, or null if none is attached.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : mActivity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /**
     * arg1 carries the payload: the tests pass 0 for message 2 and a user id for message 8.
     */
    private static void send(int what, int arg1) {
        Message message = new Message();
        message.what = what;
        message.arg1 = arg1;
        MessageSender.sendMessage(message);
    }

    private int imageOf(int viewId) {
        // Returns the drawable resource id the image was created from, so the test can compare it
        // with R.drawable constants.
        return shadowOf(((ImageView) mActivity.findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsAGameInAVoiceRoom() {
        assertEquals(mGameUrl, shadowOf(mWebView).getLastLoadedUrl());
        assertEquals(View.GONE, mActivity.findViewById(R.id.activity_browser_actionbar).getVisibility());
        View mic = mActivity.findViewById(R.id.activity_browser_mic_iv);

        // The "#joinRoom=R7" fragment should make the activity post message 3 with code R7. The
        // test polls for it because the message may arrive after this call returns.
        page(mGameUrl + "#joinRoom=R7");
        TestSupport.waitFor(() -> mMessages.contains("3:R7"));

        // A page carrying rivalUID triggers a RECORD_AUDIO request. The grant is recorded on the
        // shadow application and also delivered through onRequestPermissionsResult.
        page(mGameUrl + "&rivalUID=pp_100009");
        ShadowActivity.PermissionsRequest request = shadowOf(mActivity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        mActivity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // This advances the main looper clock by three seconds so delayed work queued after the
        // grant can run. Then the mic icon appears and GVoiceManager reports R7, the room taken
        // from the earlier joinRoom page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestSupport.waitFor(() -> mic.getVisibility() == View.VISIBLE);
        assertEquals("R7", GVoiceManager.getInstance().getRoomId());

        // The mic starts closed, so the first click shows the open icon and the second click shows
        // the closed one again.
        mic.performClick();
        assertEquals(R.drawable.ic_game_mic_open, imageOf(R.id.activity_browser_mic_iv));
        mic.performClick();
        assertEquals(R.drawable.ic_game_mic_close, imageOf(R.id.activity_browser_mic_iv));

        // Inside a game, the back icon asks before leaving. Confirming finishes the activity,
        // leaves the voice room (the room id becomes empty) and posts message 6 with no code.
        mActivity.findViewById(R.id.activity_browser_back_iv).performClick();
        shown(MiniGameExitDialog.class).getView().findViewById(R.id.dialog_mini_game_exit_yes_btn).performClick();
        assertTrue(mActivity.isFinishing());
        TestSupport.waitFor(() -> GVoiceManager.getInstance().getRoomId().isEmpty() && mMessages.contains("6:null"));
    }

    @Test
    public void backAsksOnlyInAGame() {
        // The starting page is the game URL, so back shows the exit dialog. "No" removes the
        // dialog and keeps the activity open.
        pressBack();
        shown(MiniGameExitDialog.class).getView().findViewById(R.id.dialog_mini_game_exit_no_btn).performClick();
        assertNull(shown(MiniGameExitDialog.class));
        assertFalse(mActivity.isFinishing());

        // After a page that is not a game, back finishes the activity without showing the dialog.
        page(BackendStandIn.BASE_URL + "/rules.html");
        pressBack();
        assertNull(shown(MiniGameExitDialog.class));
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void closeMessageClosesThePage() {
        // Message 2 on the bus is enough to close the page.
        send(2, 0);
        TestSupport.waitFor(mActivity::isFinishing);
    }

    @Test
    public void addFriendFromThePageAsksThatUser() throws Exception {
        int friendId = BackendStandIn.addUser("13900000003", "小明", 2);
        // "#addfriend=pp_<id>" should create a friend request on the backend and keep a push
        // message for that user.
        page(mGameUrl + "#addfriend=pp_" + friendId);
        TestSupport.waitFor(() -> BackendStandIn.hasFriendRequest(mUserId, friendId)
                && !BackendStandIn.keptMessages(friendId).isEmpty());
        TestSupport.waitForToast(R.string.friend_apply_send);
        JSONObject push = new JSONObject(BackendStandIn.keptMessages(friendId).get(0));
        // The push's "sc" field holds JSON as a string, so it is parsed a second time before
        // msg_type, 401 here, is read.
        assertEquals(401, new JSONObject(push.getJSONObject("d").getString("sc")).getInt("msg_type"));

        // Repeating the request gives the not_redo_add toast, and using one's own id gives
        // not_add_youself_friend.
        page(mGameUrl + "#addfriend=pp_" + friendId);
        TestSupport.waitForToast(R.string.not_redo_add);
        page(mGameUrl + "#addfriend=pp_" + mUserId);
        TestSupport.waitForToast(R.string.not_add_youself_friend);
    }

    @Test
    public void newFriendRequestOpensTheDialogAndAccepts() {
        int friendId = BackendStandIn.addUser("13900000004", "小红", 2);
        // The request is stored before message 8 arrives. arg1 names the requester, whose name the
        // dialog then fills in, which is why the test waits for the content text.
        BackendStandIn.addFriendRequest(friendId, mUserId);
        send(8, friendId);

        TestSupport.waitFor(() -> shown(NewFriendDialog.class) != null);
        View dialog = shown(NewFriendDialog.class).getView();
        TextView content = dialog.findViewById(R.id.dialog_new_friend_content_tv);
        TestSupport.waitFor(() -> content.getText().toString().contains("小红"));
        dialog.findViewById(R.id.dialog_new_friend_accept_btn).performClick();
        TestSupport.waitFor(() -> BackendStandIn.areFriends(mUserId, friendId));
    }
}
