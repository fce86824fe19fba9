/*
 * Hosts PiFragment in a bare BaseActivity over twelve games from BackendStandIn and drives its
 * SwipeToLoadLayout. setLoadingMore(true) asks for the next page, and a simulated drag asks for a
 * refresh. waitForGames waits for the item count and for both indicators to stop, so one load has
 * finished before the next step starts. After setup, the list holds one page of
 * PiFragment.LIMIT_NUM games.
 */
package com.dravibex.pipihappy.ui.home;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.dravibex.pipihappy.R;
import com.dravibex.pipihappy.TestSupport;
import com.dravibex.pipihappy.standin.BackendStandIn;
import com.dravibex.pipihappy.ui.BaseActivity;
import com.dravibex.pipihappy.ui.BrowserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mini game list pages through the stand-in's games and a tap opens the game.
 */
@RunWith(RobolectricTestRunner.class)
public class PiFragmentTest {

    private int mUserId;
    private BaseActivity mHost;
    private SwipeToLoadLayout mLayout;
    private RecyclerView mList;

    @Before
    public void setUp() throws Exception {
        BackendStandIn.start();
        BackendStandIn.reset();
        for (int i = 1; i <= 12; i++) {
            BackendStandIn.addGame(i, "游戏" + i);
        }
        mUserId = TestSupport.signIn("13900000001", "玩家");
        mHost = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views can be found on the next
        // lines.
        mHost.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PiFragment()).commitNow();
        mLayout = mHost.findViewById(R.id.fragment_game_list_stll);
        mList = mHost.findViewById(R.id.swipe_target);
        waitForGames(PiFragment.LIMIT_NUM);
    }

    /** Waits until the list holds count games and no indicator spins. */
    private void waitForGames(int count) {
        TestSupport.waitFor(() -> mList.getAdapter().getItemCount() == count
                && !mLayout.isRefreshing() && !mLayout.isLoadingMore());
    }

    /** A finger pulls the list down from its top: a refresh. */
    private void pullDown() {
        long t = SystemClock.uptimeMillis();
        // The drag goes from y=100 to y=400, 300 pixels downward from the top of the list. All
        // three events share the down time t.
        mLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        mLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        mLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    @Test
    public void listsPagesAndTapOpensTheGame() {
        mLayout.setLoadingMore(true);
        waitForGames(12);
        mLayout.setLoadingMore(true); // 没有更多：列表不变
        waitForGames(12);
        // A refresh reloads from the first page, so the list shrinks back to one page.
        pullDown();
        waitForGames(PiFragment.LIMIT_NUM);

        RecyclerView.ViewHolder first = mList.findViewHolderForAdapterPosition(0);
        assertEquals("游戏1", ((TextView) first.itemView.findViewById(R.id.item_game_desc_tv)).getText().toString());
        // Tapping the first game opens BrowserActivity full screen with its game URL, the same
        // intent BrowserActivityTest builds by hand.
        first.itemView.performClick();

        Intent intent = shadowOf(mHost).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(BackendStandIn.BASE_URL + "/mini_game/1/index.html?uid=" + mUserId + "&gameType=pipiShrimp",
                intent.getStringExtra(BrowserActivity.EXTRA_DATA_KEY_LOADING_URL));
        assertTrue(intent.getBooleanExtra(BrowserActivity.EXTRA_DATA_KEY_HIDE_TITLE, false));
    }

    @Test
    public void failedLoadMoreKeepsTheGamesAndAFailedRefreshClearsThem() {
        // With the backend answering 500 and an empty body, load-more leaves the first page in
        // place, while a refresh empties the list.
        BackendStandIn.answerHttp(500, "");

        mLayout.setLoadingMore(true);
        waitForGames(PiFragment.LIMIT_NUM);
        pullDown();
        waitForGames(0);
    }
}
