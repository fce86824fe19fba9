/*
 * Robolectric tests of SearchFriendActivity. setUp resets BackendStandIn, signs in and creates the
 * activity, keeping the row that echoes the search box. search() types text, checks that the row
 * shows it trimmed, and taps the row. Each outcome is read from the next started activity or from
 * a toast.
 */
package com.dravibex.pipihappy.ui.message;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravibex.pipihappy.R;
import com.dravibex.pipihappy.standin.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.dravibex.pipihappy.TestSupport.signIn;
import static com.dravibex.pipihappy.TestSupport.waitFor;
import static com.dravibex.pipihappy.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * SearchFriendActivity finds a user by the id typed and opens the profile; an unknown id
 * gives user_not_exist, as does a phone number (the field takes at most 9 digits).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFriendActivityTest {

    private int me;
    private SearchFriendActivity activity;
    private TextView searchRow;

    @Before
    public void setUp() {
        BackendStandIn.start();
        BackendStandIn.reset();
        me = signIn("13800000016", "小明");
        // The activity is created only after signIn, so the account text checked in
        // typedIdOpensTheProfile belongs to me.
        activity = Robolectric.setupActivity(SearchFriendActivity.class);
        searchRow = activity.findViewById(R.id.activity_search_friend_search_account_tv);
    }

    /** Types text into the search box and taps the search row. */
    private void search(String text) {
        ((EditText) activity.findViewById(R.id.activity_search_friend_search_account_et)).setText(text);
        assertEquals(View.VISIBLE, searchRow.getVisibility());
        // The row shows the input trimmed, e.g. " 100002 " as "100002".
        assertEquals(text.trim(), searchRow.getText().toString());
        searchRow.performClick();
    }

    @Test
    public void typedIdOpensTheProfile() {
        int other = BackendStandIn.addUser("13900000016", "阿花", 2);
        assertEquals("我的账号：" + me, ((TextView) activity.findViewById(R.id.activity_search_friend_me_account_tv)).getText().toString());
        // The spaces around the id exercise the trim. After reset, ids count up from 100001, so
        // other has six digits, enough to show the search row.
        search(" " + other + " ");
        // The search answer arrives asynchronously, so the test waits until an activity has been
        // started.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FriendInfoActivity.class.getName(), started.getComponent().getClassName());
        // The extra is compared as a boxed Integer, so an id stored as a Long would not be equal.
        assertEquals(other, started.getSerializableExtra("user_id"));
    }

    @Test
    public void unknownIdSaysUserNotExist() {
        // No user has id 999999: after reset, ids count up from 100001 and this test adds none.
        search("999999");
        waitForToast(R.string.user_not_exist);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void phoneNumberIsCutToNineDigitsAndSaysUserNotExist() {
        ((EditText) activity.findViewById(R.id.activity_search_friend_search_account_et)).setText("13267890002");
        // Eleven digits are cut to the first nine, 13267890002 to 132678900, an id no user has.
        assertEquals("132678900", searchRow.getText().toString());
        searchRow.performClick();
        waitForToast(R.string.user_not_exist);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shortInputOffersNoSearchAndClearEmpties() {
        EditText input = activity.findViewById(R.id.activity_search_friend_search_account_et);
        input.setText("12345");
        // Five digits do not show the search row, while the clear icon already shows.
        assertEquals(View.GONE, searchRow.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_search_friend_clear_iv).getVisibility());
        activity.findViewById(R.id.activity_search_friend_clear_iv).performClick();
        assertEquals("", input.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.activity_search_friend_clear_iv).getVisibility());
    }
}
