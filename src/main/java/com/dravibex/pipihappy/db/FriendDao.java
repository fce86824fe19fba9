/*
 * Maps Friend objects to the FRIEND table for greenDAO. Properties lists the columns by position,
 * createTable builds them, bindValues writes an entity into an insert or update statement, and
 * readEntity fills one from a cursor row. Each column's position is shared by all three, so adding
 * or moving a field means changing them together. bindString here is also used by the other DAOs
 * in this package to bind nullable text.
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
 * DAO for table "FRIEND", written in greenDAO's generated form.
 */
public class FriendDao extends AbstractDao<Friend, Long> {

    public static final String TABLENAME = "FRIEND";

    /**
     * Properties of entity Friend.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first number is the column position: it is the cursor offset in readEntity and, plus
         * one, the bind index in bindValues; true marks USER_ID as the primary key.
         */
        public final static Property UserId = new Property(0, int.class, "userId", true, "USER_ID");
        public final static Property Nickname = new Property(1, String.class, "nickname", false, "NICKNAME");
        public final static Property Gender = new Property(2, int.class, "gender", false, "GENDER");
        public final static Property Constellation = new Property(3, int.class, "constellation", false, "CONSTELLATION");
        public final static Property City = new Property(4, String.class, "city", false, "CITY");
        public final static Property Sign = new Property(5, String.class, "sign", false, "SIGN");
        public final static Property Birthday = new Property(6, String.class, "birthday", false, "BIRTHDAY");
        public final static Property Avatar = new Property(7, String.class, "avatar", false, "AVATAR");
        public final static Property IsFriend = new Property(8, int.class, "isFriend", false, "IS_FRIEND");
    }

    public FriendDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // USER_ID is an INTEGER PRIMARY KEY, so in SQLite it is the row id itself; int fields are
        // NOT NULL, while text columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"FRIEND\" (" +
                "\"USER_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: userId
                "\"NICKNAME\" TEXT," + // 1: nickname
                "\"GENDER\" INTEGER NOT NULL ," + // 2: gender
                "\"CONSTELLATION\" INTEGER NOT NULL ," + // 3: constellation
                "\"CITY\" TEXT," + // 4: city
                "\"SIGN\" TEXT," + // 5: sign
                "\"BIRTHDAY\" TEXT," + // 6: birthday
                "\"AVATAR\" TEXT," + // 7: avatar
                "\"IS_FRIEND\" INTEGER NOT NULL );"); // 8: isFriend
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Friend entity) {
        // Statements can be reused and bindString skips nulls, so clearing first stops a null
        // nickname from keeping the previous row's value.
        stmt.clearBindings();
        // Bind indexes are 1-based, one more than the Property position; e.g. City at position 4
        // binds at index 5.
        stmt.bindLong(1, entity.getUserId());
        bindString(stmt, 2, entity.getNickname());
        stmt.bindLong(3, entity.getGender());
        stmt.bindLong(4, entity.getConstellation());
        bindString(stmt, 5, entity.getCity());
        bindString(stmt, 6, entity.getSign());
        bindString(stmt, 7, entity.getBirthday());
        bindString(stmt, 8, entity.getAvatar());
        stmt.bindLong(9, entity.getIsFriend());
    }

    /** Null strings stay unbound, that is NULL. */
    static void bindString(DatabaseStatement stmt, int index, String value) {
        // Leaving the index unbound after clearBindings stores NULL, which readEntity turns back
        // into null.
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Friend entity) {
        // Wraps the raw Android statement so both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // USER_ID is NOT NULL, so no null check is needed before getLong.
        return cursor.getLong(offset + 0);
    }

    @Override
    public Friend readEntity(Cursor cursor, int offset) {
        Friend entity = new Friend();
        // Reading into a new object reuses the column mapping of the overload below.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Friend entity, int offset) {
        entity.setUserId(cursor.getInt(offset + 0));
        // Text columns keep a stored NULL as null; integer columns need no such check because they
        // are declared NOT NULL.
        entity.setNickname(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGender(cursor.getInt(offset + 2));
        entity.setConstellation(cursor.getInt(offset + 3));
        entity.setCity(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSign(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBirthday(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAvatar(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIsFriend(cursor.getInt(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(Friend entity, long rowId) {
        // USER_ID is the row id, so the returned rowId equals the userId already on the entity;
        // e.g. inserting userId 42 returns 42, and nothing needs writing back.
        return rowId;
    }

    @Override
    public Long getKey(Friend entity) {
        // The int user id is widened to the Long key type; a null entity gives a null key.
        return entity != null ? (long) entity.getUserId() : null;
    }

    @Override
    public boolean hasKey(Friend entity) {
        // An int field always holds a value, so every Friend counts as keyed, even a new one with
        // userId 0.
        return true;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base DAO update existing rows from these entities.
        return true;
    }
}
