package com.dravibex.pipihappy.ui.message;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravibex.pipihappy.TestSupport;
import com.dravibex.pipihappy.standin.BackendStandIn;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the message screens' tests share: users and chat traffic at the backend stand-in, a host for
 * the fragments, and the texts a screen shows.
 */
final class MessageScreens {

    /**
     * The counter only grows, so every user gets its own phone. The first call gives 13900000001.
     */
    private static int sPhones;

    private MessageScreens() {
    }

    /** Adds a user at the stand-in, a friend of friendOf unless that is 0; returns its id. */
    static int user(String nickname, int friendOf) {
        int id = BackendStandIn.addUser(String.valueOf(13900000000L + ++sPhones), nickname, 2);
        if (friendOf != 0) {
            BackendStandIn.makeFriends(id, friendOf);
        }
        return id;
    }

    /** The user from sends a message to to over its own chat connection (107), sent at sendSec (seconds). */
    static void send(BackendStandIn.ChatClient client, int from, int to, int msgType, String content, long sendSec) throws Exception {
        // send_dt is replaced so the test sets each message's time and with it the list order.
        // Content type 1 is text.
        JSONObject sc = new JSONObject(BackendStandIn.chatMessage(msgType, from, to, 1, content)).put("send_dt", String.valueOf(sendSec));
        // sc travels as a JSON string inside d, not as a nested object.
        client.send(new JSONObject().put("id", 107).put("uid", from)
                .put("d", new JSONObject().put("rev_uid", to).put("sc", sc.toString())));
    }

    /** Waits for the next message (301) the client receives and returns its body. */
    static JSONObject received(BackendStandIn.ChatClient client) {
        JSONObject[] packet = {null};
        TestSupport.waitFor(() -> {
            // next(0) does not wait; waitFor retries it. Packets other than 301 (such as 104 or
            // 108) are read and dropped.
            packet[0] = client.next(0);
            return packet[0] != null && packet[0].getInt("id") == 301;
        });
        try {
            return new JSONObject(packet[0].getJSONObject("d").getString("sc"));
        } catch (Exception e) {
            // Parse errors become an AssertionError, so callers need not declare a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    /** Shows the fragment in an activity of its own. */
    static <F extends Fragment> F host(F fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Runs work the fragment posted while it was being created, so its views are filled in
        // before the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /** The texts of the list's rows, a line each, once its animations are over, must match regex. */
    static void assertRows(RecyclerView list, String regex) {
        // A second of main-looper time lets delayed row animations and refreshes finish before
        // rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            sb.append(texts(list.getChildAt(i))).append('\n');
        }
        // The regex must match all the rows. A failure shows the actual text.
        assertTrue(sb.toString(), sb.toString().matches(regex));
    }

    /** The texts of the shown TextViews under view, top to bottom, each followed by "|". */
    static String texts(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder sb = new StringBuilder();
        // A TextView that is not shown, itself or through a hidden ancestor, adds nothing.
        if (view.isShown() && view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
