/*
 * Maps Message objects to the MESSAGE table for greenDAO. Unlike the other DAOs here, the key is a
 * separate auto-increment _id held in a nullable Long, so a message without an id gets one from
 * SQLite on insert, written back into the entity. bindValues and readEntity follow the column
 * positions listed in Properties.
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
 * DAO for table "MESSAGE", written in greenDAO's generated form.
 */
public class MessageDao extends AbstractDao<Message, Long> {

    public static final String TABLENAME = "MESSAGE";

    /**
     * Properties of entity Message.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Maps the id field to the column "_id", the usual Android row-id column name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MsgType = new Property(1, int.class, "msgType", false, "MSG_TYPE");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property SendDt = new Property(3, String.class, "sendDt", false, "SEND_DT");
        public final static Property SendId = new Property(4, int.class, "sendId", false, "SEND_ID");
        public final static Property ReceiveId = new Property(5, int.class, "receiveId", false, "RECEIVE_ID");
        public final static Property ContentType = new Property(6, int.class, "contentType", false, "CONTENT_TYPE");
        public final static Property GameId = new Property(7, int.class, "gameId", false, "GAME_ID");
        public final static Property SessionId = new Property(8, int.class, "sessionId", false, "SESSION_ID");
    }

    public MessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT makes SQLite pick ids larger than any used before, so an id is not reused
        // after its row is deleted.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MSG_TYPE\" INTEGER NOT NULL ," + // 1: msgType
                "\"CONTENT\" TEXT," + // 2: content
                "\"SEND_DT\" TEXT," + // 3: sendDt
                "\"SEND_ID\" INTEGER NOT NULL ," + // 4: sendId
                "\"RECEIVE_ID\" INTEGER NOT NULL ," + // 5: receiveId
                "\"CONTENT_TYPE\" INTEGER NOT NULL ," + // 6: contentType
                "\"GAME_ID\" INTEGER NOT NULL ," + // 7: gameId
                "\"SESSION_ID\" INTEGER NOT NULL );"); // 8: sessionId
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Message entity) {
        // Clearing first matters here because both a null id and null strings are skipped, not
        // bound.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id stays unbound, that is NULL, so SQLite chooses the id; an id that is already
        // set is written as given.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMsgType());
        // Shares FriendDao's helper: null text is left unbound and stored as NULL.
        FriendDao.bindString(stmt, 3, entity.getContent());
        FriendDao.bindString(stmt, 4, entity.getSendDt());
        stmt.bindLong(5, entity.getSendId());
        stmt.bindLong(6, entity.getReceiveId());
        stmt.bindLong(7, entity.getContentType());
        stmt.bindLong(8, entity.getGameId());
        // Index 9 is position 8; indexes run one past the Property positions.
        stmt.bindLong(9, entity.getSessionId());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Message entity) {
        // Wraps the raw statement so both overloads use the same binding.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Unlike the other DAOs, _id is checked for NULL, matching the nullable Long key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Message readEntity(Cursor cursor, int offset) {
        Message entity = new Message();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Message entity, int offset) {
        // Reads the key with the same null check as readKey, so a NULL _id yields a null id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMsgType(cursor.getInt(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSendDt(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSendId(cursor.getInt(offset + 4));
        entity.setReceiveId(cursor.getInt(offset + 5));
        entity.setContentType(cursor.getInt(offset + 6));
        entity.setGameId(cursor.getInt(offset + 7));
        entity.setSessionId(cursor.getInt(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(Message entity, long rowId) {
        // Writes the new id back so the caller's object now has its key; e.g. the first message
        // saved into an empty table gets id 1 here.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Message entity) {
        // Returns null both for a null entity and for one not yet saved.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Message entity) {
        // A message counts as keyed only once an id is set or assigned by insert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets the base DAO update rows from these entities by their id.
        return true;
    }
}
