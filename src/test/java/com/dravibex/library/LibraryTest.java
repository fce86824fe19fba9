/*
 * Robolectric tests for four library helpers. JsonHelper fills @JsonField fields from JSON,
 * MessageSender delivers to MessageHandler instances by registered what codes, TimeoutHelper times
 * keys on the main looper, and ViewInjecter binds annotated fields and click methods.
 * Looper-driven tests advance the paused main looper with idle.
 */
package com.dravibex.library;

import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravibex.library.util.handler.MessageHandler;
import com.dravibex.library.util.handler.MessageSender;
import com.dravibex.library.util.json.JsonField;
import com.dravibex.library.util.json.JsonHelper;
import com.dravibex.library.util.timeout.TimeoutHelper;
import com.dravibex.library.viewinject.FindViewById;
import com.dravibex.library.viewinject.OnClick;
import com.dravibex.library.viewinject.ViewInjecter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    public static class Box {
        @JsonField("n") int n;
        @JsonField("s") String s;
        @JsonField("t") long t;
        @JsonField("in") Box in;
        @JsonField("list") List<Box> list;
    }

    @Test
    public void jsonFillsNestedListsAndKeepsDefaults() throws Exception {
        // s is given as a JSON number and expected back as the string "1500000000123". in.s is
        // null, in.list is absent, and the second list item has no n, which is expected to keep
        // the defaults null, null and 0.
        Box b = JsonHelper.toObject(new JSONObject("{\"n\":7,\"s\":1500000000123,\"t\":1500000000123,"
                + "\"in\":{\"n\":2,\"s\":null},\"list\":[{\"n\":3},{\"s\":\"x\"}]}"), Box.class);
        assertEquals(7, b.n);
        assertEquals("1500000000123", b.s);
        assertEquals(1500000000123L, b.t);
        assertEquals(2, b.in.n);
        assertNull(b.in.s);
        assertNull(b.in.list);
        assertEquals(2, b.list.size());
        assertEquals(3, b.list.get(0).n);
        assertEquals(0, b.list.get(1).n);
        assertEquals("x", b.list.get(1).s);
    }

    /**
     * Moves the main looper's clock forward by millis and runs whatever falls due; idle(0) runs
     * only tasks already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void messagesReachOnlyRegisteredHandlers() {
        final List<String> got = new ArrayList<>();
        MessageHandler h1 = new MessageHandler(msg -> got.add("1:" + msg.what + ":" + msg.arg1));
        MessageHandler h2 = new MessageHandler(msg -> got.add("2:" + msg.what + ":" + msg.arg1));
        h1.registMessage(7);
        h1.registMessage(8);
        h2.registMessage(8);
        Message m = new Message();
        m.what = 7;
        // The same Message is changed after this send, yet the expected "1:7:0" shows each
        // delivery carries the values it had when sent.
        MessageSender.sendMessage(m);
        m.what = 8;
        m.arg1 = 5;
        MessageSender.sendMessage(m);
        idle(0);
        assertEquals("[1:7:0, 1:8:5, 2:8:5]", got.toString());
        h1.unregistMessage(8);
        // After h1 drops what 8, only h2 records this what-8 send. The what-7 send that follows is
        // dropped because h1 unregisters everything before the looper runs.
        MessageSender.sendMessage(m);
        m.what = 7;
        MessageSender.sendMessage(m);
        h1.unregistMessages();
        idle(0);
        assertEquals("[1:7:0, 1:8:5, 2:8:5, 2:8:5]", got.toString());
        h2.unregistMessages();
    }

    @Test
    public void timeoutFiresOnceUnlessCancelledOrRearmed() {
        final List<Integer> fired = new ArrayList<>();
        TimeoutHelper<Integer> helper = new TimeoutHelper<>();
        // The callback cancels its key before recording it, so each firing is counted once.
        helper.setCallback((h, key) -> {
            h.cancel(key);
            fired.add(key);
        });
        // Timeline: keys 1 and 2 are due at 1000 and 2 is cancelled. Key 3 starts at 999 and is
        // re-armed at 1600, moving it from 1999 to 2600. At 2200 nothing new has fired, and by
        // 7200 key 3 has fired exactly once.
        helper.start(1, 1000);
        helper.start(2, 1000);
        helper.cancel(2);
        idle(999);
        assertEquals(0, fired.size());
        helper.start(3, 1000);
        idle(1);
        assertEquals("[1]", fired.toString());
        idle(600);
        helper.start(3, 1000);
        idle(600);
        assertEquals("[1]", fired.toString());
        idle(5000);
        assertEquals("[1, 3]", fired.toString());
    }

    static class Base {
        /**
         * The field sits on the superclass, so inject is expected to find fields declared up the
         * class hierarchy.
         */
        @FindViewById(42)
        TextView mTextTv;
    }

    static class Holder extends Base {
        View clicked;

        /**
         * View id 42 is also bound to this method, which inject is expected to wire as a click
         * listener.
         */
        @OnClick({42})
        public void onClick(View view) {
            clicked = view;
        }
    }

    @Test
    public void injectBindsInheritedFieldAndClick() {
        // A FrameLayout root holding one TextView with id 42 is the only view both annotations can
        // match.
        FrameLayout root = new FrameLayout(RuntimeEnvironment.getApplication());
        TextView tv = new TextView(root.getContext());
        tv.setId(42);
        root.addView(tv);
        Holder holder = new Holder();
        ViewInjecter.inject(holder, root);
        assertSame(tv, holder.mTextTv);
        // performClick is expected to call onClick with the clicked view itself.
        tv.performClick();
        assertSame(tv, holder.clicked);
    }
}
