/*
 * Sends real requesters against BackendStandIn and reads what their listeners receive, through
 * answer, which builds a requester around a recording listener, posts it and waits for the
 * callback. The first test checks parsed data for task submit, search and talk text. It also
 * registers a ContentProvider under WeChat's authority so the mini program launch can be read back
 * from the query the SDK makes. The second test feeds a refusal, a body that is no JSON, a body of
 * the wrong shape and an HTTP 500, and checks the result and data each one yields.
 */
package com.dravibex.pipihappy.core;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dravibex.pipihappy.TestSupport;
import com.dravibex.pipihappy.core.entity.chat.RealSpeakInfo;
import com.dravibex.pipihappy.core.entity.friend.SearchUserInfo;
import com.dravibex.pipihappy.core.entity.friend.TaskSubmitInfo;
import com.dravibex.pipihappy.core.http.BaseResult;
import com.dravibex.pipihappy.core.http.OnResultListener;
import com.dravibex.pipihappy.core.http.SimpleHttpRequester;
import com.dravibex.pipihappy.core.http.requester.friend.RealSpeakRequester;
import com.dravibex.pipihappy.core.http.requester.friend.SearchFriendRequester;
import com.dravibex.pipihappy.core.http.requester.friend.TaskSubmitRequester;
import com.dravibex.pipihappy.core.manager.third.WXManager;
import com.dravibex.pipihappy.standin.BackendStandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Task submit, user search, real speak text, WeChat mini program, and the answer contract every
 * SimpleHttpRequester keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientCallsTest {

    @Before
    public void setUp() {
        BackendStandIn.start();
        BackendStandIn.reset();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void answersAreReadAndMiniProgramRequestReachesWeChat() throws Exception {
        TestSupport.signIn("13500000005", "我");
        int other = BackendStandIn.addUser("13500000006", "小红", 2);
        // The task carries the title and content that the finishing submit returns as its message.
        BackendStandIn.addTask("share_game", 2, new JSONObject().put("title", "分享达人").put("content", "奖励已到账"));
        // The first submit of the task comes back unfinished and without a message; the second one
        // finishes it.
        TaskSubmitInfo first = (TaskSubmitInfo) this.<TaskSubmitInfo>answer(l -> task(l, "share_game"))[1];
        assertEquals(0, first.getIsFinish());
        assertNull(first.getMsgInfo());
        TaskSubmitInfo second = (TaskSubmitInfo) this.<TaskSubmitInfo>answer(l -> task(l, "share_game"))[1];
        assertEquals(1, second.getIsFinish());
        assertEquals("分享达人", second.getMsgInfo().getTitle());
        assertEquals("奖励已到账", second.getMsgInfo().getContent());

        List<SearchUserInfo> found = (List<SearchUserInfo>) this.<List<SearchUserInfo>>answer(l -> {
            SearchFriendRequester r = new SearchFriendRequester(l);
            // The keyword is the other user's id as text, and exactly that one user is found.
            r.Keywords = String.valueOf(other);
            return r;
        })[1];
        assertEquals(1, found.size());
        assertEquals("小红", found.get(0).getNickname());

        BackendStandIn.setTalkText("快来一起玩");
        assertEquals("快来一起玩", ((RealSpeakInfo) this.<RealSpeakInfo>answer(RealSpeakRequester::new)[1]).getTalkText());

        // The WeChat SDK hands a mini program launch to WeChat's provider (stood in for here).
        Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
        WXManager.getInstance().launchMiniProgram("gh_pipi", "pages/game?id=7");
        assertEquals("/launchWXMiniprogram", WeChatProvider.uri.getPath());
        // Only the first four selection arguments are compared: the configured app id string, the
        // mini program name, its path and "0".
        assertArrayEquals(new String[]{"YOUR_WX_APP_ID", "gh_pipi", "pages/game?id=7", "0"},
                Arrays.copyOf(WeChatProvider.args, 4));
    }

    @Test
    public void everyRequesterKeepsTheResultContract() {
        // Nobody signed in: the refusal's result and message, no data.
        Object[] refused = this.<TaskSubmitInfo>answer(l -> task(l, "no_such_task"));
        assertEquals(102003, ((BaseResult) refused[0]).getResult());
        assertEquals("用户未登录", ((BaseResult) refused[0]).getMsg());
        assertNull(refused[1]);
        // A body that cannot be read, and data of another shape than the requester reads.
        BackendStandIn.answerHttp(200, "<html>busy</html>");
        assertEquals(OnResultListener.RESULT_SERVER_CODE_ERROR, ((BaseResult) answer(RealSpeakRequester::new)[0]).getResult());
        // The data is an array where the requester reads an object, so parsing fails and the data
        // stays null.
        BackendStandIn.answerHttp(200, "{\"result\":0,\"msg\":\"ok\",\"data\":[]}");
        Object[] shape = answer(RealSpeakRequester::new);
        assertEquals(OnResultListener.RESULT_SERVER_CODE_ERROR, ((BaseResult) shape[0]).getResult());
        assertNull(shape[1]);
        // The request itself fails.
        BackendStandIn.answerHttp(500, "down");
        // A failed HTTP request gives the listener null for both the result and the data.
        assertArrayEquals(new Object[]{null, null}, answer(RealSpeakRequester::new));
    }

    private static SimpleHttpRequester<TaskSubmitInfo> task(OnResultListener<TaskSubmitInfo> listener, String key) {
        TaskSubmitRequester requester = new TaskSubmitRequester(listener);
        // The requester's taskKey field names the task to submit.
        requester.taskKey = key;
        return requester;
    }

    /** Posts the requester built for the listener and returns what the listener got: {baseResult, data}. */
    private <D> Object[] answer(Function<OnResultListener<D>, SimpleHttpRequester<D>> build) {
        // One-element arrays let the lambda write its results out; the separate called flag is
        // needed because a failed request delivers null for both, so waiting on got[0] would never
        // end.
        Object[] got = {null, null};
        boolean[] called = {false};
        build.apply((result, data) -> {
            got[0] = result;
            got[1] = data;
            called[0] = true;
        }).doPost();
        // doPost does not hand the answer back directly, so the test polls the called flag.
        TestSupport.waitFor(() -> called[0]);
        return got;
    }

    /** WeChat's provider as the SDK queries it: keeps the last query. */
    public static class WeChatProvider extends ContentProvider {
        /**
         * Static fields, because Robolectric creates the provider instance and the test can only
         * read the last query through the class.
         */
        static Uri uri;
        static String[] args;

        @Override
        public Cursor query(Uri u, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            uri = u;
            args = selectionArgs;
            // A null cursor is all the SDK call gets back here.
            return null;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri u) {
            return null;
        }

        @Override
        public Uri insert(Uri u, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri u, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri u, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
