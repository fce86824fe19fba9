/*
 * Opens the "pipihappy.db" database and keeps one shared DaoSession for the whole process.
 */
package com.dravibex.pipihappy.db;

import android.content.Context;

/**
 * 本地数据库"pipihappy.db"
 */
public class DBHelper {

    private static DaoSession sDaoSession;

    /**
     * 打开数据库，AppApplication启动时调用
     */
    public static void init(Context context) {
        // OpenHelper is abstract, so an empty anonymous subclass is needed; its onCreate builds
        // the tables.
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context, "pipihappy.db") {
        };
        // getWritableDb opens or creates the file, running onCreate the first time; getDaoSession
        // returns null until this has run.
        sDaoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public static DaoSession getDaoSession() {
        return sDaoSession;
    }
}
