package com.dravibex.pipihappy.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "USER", written in greenDAO's generated form.
 */
public class UserDao extends AbstractDao<User, Long> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property UserId = new Property(0, int.class, "userId", true, "USER_ID");
        public final static Property AccountNum = new Property(1, String.class, "accountNum", false, "ACCOUNT_NUM");
        public final static Property CheckKey = new Property(2, String.class, "checkKey", false, "CHECK_KEY");
        public final static Property Ip = new Property(3, String.class, "ip", false, "IP");
        public final static Property Port = new Property(4, int.class, "port", false, "PORT");
        public final static Property IsUsing = new Property(5, int.class, "isUsing", false, "IS_USING");
    }

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"USER\" (" +
                "\"USER_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: userId
                "\"ACCOUNT_NUM\" TEXT," + // 1: accountNum
                "\"CHECK_KEY\" TEXT," + // 2: checkKey
                "\"IP\" TEXT," + // 3: ip
                "\"PORT\" INTEGER NOT NULL ," + // 4: port
                "\"IS_USING\" INTEGER NOT NULL );"); // 5: isUsing
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, User entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getUserId());
        FriendDao.bindString(stmt, 2, entity.getAccountNum());
        FriendDao.bindString(stmt, 3, entity.getCheckKey());
        FriendDao.bindString(stmt, 4, entity.getIp());
        stmt.bindLong(5, entity.getPort());
        stmt.bindLong(6, entity.getIsUsing());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, User entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }

    @Override
    public User readEntity(Cursor cursor, int offset) {
        User entity = new User();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        entity.setUserId(cursor.getInt(offset + 0));
        entity.setAccountNum(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCheckKey(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIp(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPort(cursor.getInt(offset + 4));
        entity.setIsUsing(cursor.getInt(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(User entity, long rowId) {
        return rowId;
    }

    @Override
    public Long getKey(User entity) {
        return entity != null ? (long) entity.getUserId() : null;
    }

    @Override
    public boolean hasKey(User entity) {
        return true;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
