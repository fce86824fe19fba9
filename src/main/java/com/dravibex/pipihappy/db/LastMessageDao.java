/*
 * Maps LastMessage objects to the LAST_MESSAGE table for greenDAO, in the same way FriendDao maps
 * Friend. Properties gives each column its position, createTable declares the columns in that
 * order, bindValues writes an entity into a statement and readEntity reads a row back. Nullable
 * text is bound through FriendDao.bindString, and userId is both the primary key and SQLite's row
 * id.
 */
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
 * DAO for table "LAST_MESSAGE", written in greenDAO's generated form.
 */
public class LastMessageDao extends AbstractDao<LastMessage, Long> {

    public static final String TABLENAME = "LAST_MESSAGE";

    /**
     * Properties of entity LastMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Positions 0 to 9 must stay in step with the CREATE TABLE order, the bind indexes 1 to 10
         * and the cursor offsets in readEntity.
         */
        public final static Property UserId = new Property(0, int.class, "userId", true, "USER_ID");
        public final static Property Avatar = new Property(1, String.class, "avatar", false, "AVATAR");
        public final static Property Nickname = new Property(2, String.class, "nickname", false, "NICKNAME");
        public final static Property MsgType = new Property(3, int.class, "msgType", false, "MSG_TYPE");
        public final static Property MsgId = new Property(4, String.class, "msgId", false, "MSG_ID");
        public final static Property Content = new Property(5, String.class, "content", false, "CONTENT");
        public final static Property SendDt = new Property(6, String.class, "sendDt", false, "SEND_DT");
        public final static Property MsgState = new Property(7, int.class, "msgState", false, "MSG_STATE");
        public final static Property MeUserId = new Property(8, int.class, "meUserId", false, "ME_USER_ID");
        public final static Property UnreadNum = new Property(9, int.class, "unreadNum", false, "UNREAD_NUM");
    }

    public LastMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // USER_ID as INTEGER PRIMARY KEY makes the partner's id the row id; the five integer
        // columns are NOT NULL, and the five text columns may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"LAST_MESSAGE\" (" +
                "\"USER_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: userId
                "\"AVATAR\" TEXT," + // 1: avatar
                "\"NICKNAME\" TEXT," + // 2: nickname
                "\"MSG_TYPE\" INTEGER NOT NULL ," + // 3: msgType
                "\"MSG_ID\" TEXT," + // 4: msgId
                "\"CONTENT\" TEXT," + // 5: content
                "\"SEND_DT\" TEXT," + // 6: sendDt
                "\"MSG_STATE\" INTEGER NOT NULL ," + // 7: msgState
                "\"ME_USER_ID\" INTEGER NOT NULL ," + // 8: meUserId
                "\"UNREAD_NUM\" INTEGER NOT NULL );"); // 9: unreadNum
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LastMessage entity) {
        // Clears leftovers from the previous use of a cached statement, since null strings are
        // skipped rather than bound.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getUserId());
        // FriendDao.bindString leaves the index unbound for null, which after clearBindings stores
        // NULL.
        FriendDao.bindString(stmt, 2, entity.getAvatar());
        FriendDao.bindString(stmt, 3, entity.getNickname());
        stmt.bindLong(4, entity.getMsgType());
        FriendDao.bindString(stmt, 5, entity.getMsgId());
        FriendDao.bindString(stmt, 6, entity.getContent());
        FriendDao.bindString(stmt, 7, entity.getSendDt());
        stmt.bindLong(8, entity.getMsgState());
        stmt.bindLong(9, entity.getMeUserId());
        // The last index is 10, for position 9; a field added later needs the next index here and
        // the next offset in readEntity.
        stmt.bindLong(10, entity.getUnreadNum());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LastMessage entity) {
        // Adapts the raw statement so both overloads bind through the same code.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // No null check is needed because USER_ID is declared NOT NULL.
        return cursor.getLong(offset + 0);
    }

    @Override
    public LastMessage readEntity(Cursor cursor, int offset) {
        LastMessage entity = new LastMessage();
        // Delegates so the column mapping lives in one place.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LastMessage entity, int offset) {
        entity.setUserId(cursor.getInt(offset + 0));
        // isNull keeps a stored NULL as null instead of turning it into text.
        entity.setAvatar(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNickname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMsgType(cursor.getInt(offset + 3));
        entity.setMsgId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setContent(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSendDt(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMsgState(cursor.getInt(offset + 7));
        // Integer columns are read with getInt and are never NULL here.
        entity.setMeUserId(cursor.getInt(offset + 8));
        entity.setUnreadNum(cursor.getInt(offset + 9));
    }

    @Override
    protected final Long updateKeyAfterInsert(LastMessage entity, long rowId) {
        // The row id is USER_ID itself, so it already matches the entity's userId and is not
        // written back; e.g. a row for partner 42 returns 42.
        return rowId;
    }

    @Override
    public Long getKey(LastMessage entity) {
        // A null entity has no key; otherwise the int id is widened to Long.
        return entity != null ? (long) entity.getUserId() : null;
    }

    @Override
    public boolean hasKey(LastMessage entity) {
        // An int userId always has a value, so every entity is treated as keyed.
        return true;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets the base DAO update rows from these entities by key.
        return true;
    }
}
