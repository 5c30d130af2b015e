/*
 * Defines the schema of a table with an integer id, a name and a url text column; only creation
 * and dropping are provided here, with no row reads or writes.
 */
package com.welnetro.doctor.common.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * **********************************************
 * 文件名称：com.welnetro.doctor.common.db
 * 功能描述：包含用户名和用户头像链接的数据库表
 * **********************************************
 */

public class UserNamesTable {

    private static final String USER_NAMES_TABLE = "usernames";
    private static final String TB_CLOUMN_NAME = "name";
    private static final String TB_CLOUMN_ICON_URL = "url";

    static void create(SQLiteDatabase db) {
        String usernames = "CREATE TABLE " + USER_NAMES_TABLE + "("
                + "'id' INTEGER PRIMARY KEY " + " NOT NULL ,"
                + TB_CLOUMN_NAME + " TEXT,"
                + TB_CLOUMN_ICON_URL + " TEXT) ";
        db.execSQL(usernames);
    }

    /**
     * Drops the table only, so create must be called afterwards for it to exist again.
     */
    static void upgrade(SQLiteDatabase db) {
        db.execSQL("drop table if exists " + USER_NAMES_TABLE);
    }
}
