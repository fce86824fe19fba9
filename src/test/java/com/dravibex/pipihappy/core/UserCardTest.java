package com.dravibex.pipihappy.core;

import com.dravibex.pipihappy.TestSupport;
import com.dravibex.pipihappy.core.entity.user.UserDetailInfo;
import com.dravibex.pipihappy.core.manager.user.CardManager;
import com.dravibex.pipihappy.db.DBHelper;
import com.dravibex.pipihappy.db.Friend;
import com.dravibex.pipihappy.db.FriendDao;
import com.dravibex.pipihappy.standin.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * CardManager finds a user's card in memory, then in the database, then at the server.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCardTest {

    /**
     * Shared by the lambdas and reset to null before each lookup, so a stale card cannot pass.
     */
    private final UserDetailInfo[] got = {null};

    @Before
    public void setUp() {
        BackendStandIn.start();
        BackendStandIn.reset();
    }

    @Test
    public void cardComesFromMemoryThenDatabaseThenServer() throws Exception {
        CardManager cards = AppApplication.getInstance().getManager(CardManager.class);
        FriendDao friends = DBHelper.getDaoSession().getFriendDao();
        int userId = BackendStandIn.addUser("13700000003", "阿强", 1);
        BackendStandIn.changeProfile(userId, 2, "天天开心");

        // Known nowhere yet: fetched from the server and stored.
        cards.getCardInfoFromDB(userId, info -> got[0] = info);
        TestSupport.waitFor(() -> got[0] != null);
        assertEquals("天天开心", got[0].getSign());
        assertEquals("阿强", friends.queryBuilder().where(FriendDao.Properties.UserId.eq(userId)).unique().getNickname());

        // In memory: answered at once, without the server's new name and without the stored row.
        BackendStandIn.changeProfile(userId, 1, "强哥");
        // With the server name changed and the row gone, only memory could still answer with the
        // old name.
        friends.deleteAll();
        got[0] = null;
        cards.getCardInfoFromDB(userId, info -> got[0] = info);
        // No wait here: the memory answer must arrive before getCardInfoFromDB returns.
        assertEquals("阿强", got[0].getNickname());

        // Only in the database (the server does not know this user): answered at once from the row.
        Friend stored = new Friend();
        // The server knows no user with this id, so only the row can answer, and it must do so
        // before the call returns.
        stored.setUserId(424242);
        stored.setNickname("旧友");
        stored.setIsFriend(1);
        friends.insert(stored);
        got[0] = null;
        cards.getCardInfoFromDB(424242, info -> got[0] = info);
        assertEquals("旧友", got[0].getNickname());
        assertEquals(1, got[0].getIsFriend());
    }

    @Test
    public void unknownUserIsAnsweredWithNoCard() {
        boolean[] called = {false};
        // The test ends only once a null card arrives, after memory, database and server all miss.
        AppApplication.getInstance().getManager(CardManager.class).getCardInfoFromDB(515151, info -> called[0] = info == null);
        TestSupport.waitFor(() -> called[0]);
    }
}
