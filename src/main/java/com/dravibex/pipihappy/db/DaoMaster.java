/*
 * Ties the four DAOs together for greenDAO. The constructor registers each DAO class to build the
 * config map, newSession turns that map into a DaoSession, and OpenHelper creates all four tables
 * when the database file is new. createAllTables and the constructor must list the same DAOs,
 * since DaoSession looks each one up in the map.
 */
package com.dravibex.pipihappy.db;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs, written in greenDAO's generated form.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helper as the database version; raising it makes Android's helper treat
     * existing files as needing an upgrade.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Tables are created one after another with the same ifNotExists flag; none references
        // another, so their order does not matter.
        FriendDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
        MessageDao.createTable(db, ifNotExists);
        LastMessageDao.createTable(db, ifNotExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(FriendDao.class);
        registerDaoClass(UserDao.class);
        registerDaoClass(MessageDao.class);
        registerDaoClass(LastMessageDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Uses a session-wide identity scope, so a row loaded twice in the same session comes back
        // as the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // onCreate runs only for a new database, so plain CREATE TABLE without IF NOT EXISTS
            // is enough.
            createAllTables(db, false);
        }
    }
}
