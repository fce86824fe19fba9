// Host for the README's start command: runs the backend stand-in and boots the app in Robolectric.
package com.dravibex.pipihappy.standin;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dravibex.pipihappy.R;
import com.dravibex.pipihappy.TestSupport;
import com.dravibex.pipihappy.ui.LoginActivity;
import com.dravibex.pipihappy.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host (not part of the app): the phone's part of starting the app, for the README's start command.
 * It runs the backend stand-in with what a user would find there (games, a friend, a message and a
 * friend request), boots the app under Robolectric (AppApplication, then the launcher), signs in on the
 * sign-in screen as a user would (types the phone, taps "get code", types the code the stand-in "sent"
 * by SMS, taps "sign in") and prints what each tab of the main screen shows. Exit code 0 when the
 * main screen came up, 1 otherwise.
 */
public final class AppHost {

    private static final String PHONE = "13800000000";

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        List<Failure> failures = JUnitCore.runClasses(Phone.class).getFailures();
        for (Failure failure : failures) {
            System.err.println(failure.getTrace());
        }
        System.exit(failures.isEmpty() ? 0 : 1);
    }

    /** The phone: runs inside the Robolectric sandbox, as do the app and the stand-in it talks to. */
    @RunWith(RobolectricTestRunner.class)
    public static class Phone {

        @Test
        public void start() throws Exception {
            BackendStandIn.start();
            int me = BackendStandIn.addUser(PHONE, "小明", 1);
            int friend = BackendStandIn.addUser("13900000001", "小红", 2);
            int stranger = BackendStandIn.addUser("13900000002", "小刚", 1);
            BackendStandIn.makeFriends(me, friend);
            String[] games = {"五子棋", "斗兽棋", "连连看"};
            for (int i = 0; i < games.length; i++) {
                BackendStandIn.addGame(i + 1, games[i]);
            }

            Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
            Activity login = Robolectric.buildActivity(LoginActivity.class, next(launcher)).setup().get();
            print("启动页 -> 登录页", login);
            ((EditText) login.findViewById(R.id.activity_login_phone_et)).setText(PHONE);
            login.findViewById(R.id.activity_login_get_code_btn).performClick();
            TestSupport.waitFor(() -> BackendStandIn.verifyCode(PHONE) != null);
            ((EditText) login.findViewById(R.id.activity_login_code_et)).setText(BackendStandIn.verifyCode(PHONE));
            login.findViewById(R.id.activity_login_sign_in_btn).performClick();
            Activity main = Robolectric.buildActivity(MainActivity.class, next(login)).setup().get();

            // 登录后好友发来一条消息，另一个人请求加好友
            TestSupport.waitFor(() -> BackendStandIn.isOnline(me));
            BackendStandIn.addFriendRequest(stranger, me);
            BackendStandIn.sendChat(me, BackendStandIn.chatMessage(701, friend, me, 1, "一起来玩五子棋吧"));
            BackendStandIn.sendChat(me, BackendStandIn.chatMessage(401, stranger, me, 0, "我是小刚"));
            RecyclerView gameList = main.findViewById(R.id.swipe_target);
            TestSupport.waitFor(() -> gameList.getAdapter().getItemCount() == games.length
                    && main.findViewById(R.id.activity_main_tab_friends).findViewById(R.id.main_tab_red_point).isShown()
                    && main.findViewById(R.id.activity_main_tab_message).findViewById(R.id.main_tab_red_point).isShown());
            print("主界面：游戏", main);
            main.findViewById(R.id.activity_main_tab_message).performClick();
            print("主界面：消息", main);
            main.findViewById(R.id.activity_main_tab_friends).performClick();
            TestSupport.waitFor(() -> main.findViewById(R.id.items_fragment_friends_list_adapter_content_nickname_tv) != null);
            print("主界面：好友", main);
        }

        /** The screen the activity opened (it must have opened one), as an intent the test builds. */
        private static Intent next(Activity activity) {
            TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            return shadowOf(activity).getNextStartedActivity();
        }

        /** Prints the texts on screen: one line per text, one per list row. */
        private static void print(String title, Activity activity) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // 界面布局好、延时的刷新也做完
            System.out.println("== " + title + " (" + activity.getClass().getSimpleName() + ")");
            List<String> lines = new ArrayList<>();
            walk(activity.getWindow().getDecorView(), lines);
            for (String line : lines) {
                System.out.println("  " + line);
            }
        }

        private static void walk(View view, List<String> lines) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView) {
                CharSequence text = ((TextView) view).getText();
                CharSequence hint = ((TextView) view).getHint();
                if (text.length() > 0 || hint != null) {
                    lines.add(text.length() > 0 ? text.toString() : "[" + hint + "]");
                }
            } else if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    if (group instanceof RecyclerView) {
                        List<String> row = new ArrayList<>();
                        walk(group.getChildAt(i), row);
                        lines.add("· " + String.join(" | ", row));
                    } else {
                        walk(group.getChildAt(i), lines);
                    }
                }
            }
        }
    }
}
