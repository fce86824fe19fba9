/*
 * Holds one DAO per entity for a single database session. The constructor copies each DAO's config
 * from the map built by DaoMaster, gives the copy its own identity scope, builds the DAO and
 * registers it against its entity class so the base session can route generic calls. The getters
 * hand out these same four DAO instances for the session's lifetime.
 */
package com.dravibex.pipihappy.db;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final FriendDao friendDao;
    private final UserDao userDao;
    private final MessageDao messageDao;
    private final LastMessageDao lastMessageDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned so this session's identity scope stays separate from other
        // sessions; get returns null, and this line throws, if DaoMaster did not register
        // FriendDao.
        DaoConfig friendDaoConfig = daoConfigMap.get(FriendDao.class).clone();
        // type decides whether loaded entities are cached per key in this session.
        friendDaoConfig.initIdentityScope(type);
        friendDao = new FriendDao(friendDaoConfig, this);
        // Registering maps Friend to this DAO, so base-session calls that take only an entity can
        // find it.
        registerDao(Friend.class, friendDao);

        DaoConfig userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);
        userDao = new UserDao(userDaoConfig, this);
        registerDao(User.class, userDao);

        DaoConfig messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);
        messageDao = new MessageDao(messageDaoConfig, this);
        registerDao(Message.class, messageDao);

        DaoConfig lastMessageDaoConfig = daoConfigMap.get(LastMessageDao.class).clone();
        lastMessageDaoConfig.initIdentityScope(type);
        lastMessageDao = new LastMessageDao(lastMessageDaoConfig, this);
        registerDao(LastMessage.class, lastMessageDao);
    }

    public FriendDao getFriendDao() {
        return friendDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

    public LastMessageDao getLastMessageDao() {
        return lastMessageDao;
    }
}
