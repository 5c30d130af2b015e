/*
 * Opens the app's SQLite database and creates its copywriting, search-history and user-name tables
 * the first time. On a version change, the copywriting table is given both version numbers and
 * handles its own change. The other two tables are passed to upgrade(db) and then create(db).
 */
package com.welnetro.doctor.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * jd.db 的数据库管理：文案表、搜索历史表和用户名表。由 DBHelperUtil 创建，版本号为应用的 versionCode。
 */
public class OpenHelper extends SQLiteOpenHelper {

    public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        CopywritingTable.create(db);
        SearchHistoryTable.create(db);
        UserNamesTable.create(db);
    }

    /**
     * 三张表都不保留旧数据：删除后重新建表
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only this table receives oldVersion and newVersion, so whether its rows survive is
        // decided inside CopywritingTable.
        CopywritingTable.upgrade(db, oldVersion, newVersion);
        SearchHistoryTable.upgrade(db);
        SearchHistoryTable.create(db);
        UserNamesTable.upgrade(db);
        UserNamesTable.create(db);
    }
}
