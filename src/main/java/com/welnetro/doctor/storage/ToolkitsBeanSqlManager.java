/*
 * Empties the patients_educate_tool_kits table and returns the number of rows removed. When given
 * a null database it uses the lazily created singleton's sqliteDB() handle, and reset releases
 * that singleton.
 */
package com.welnetro.doctor.storage;

import android.database.sqlite.SQLiteDatabase;

/**
 * 工具箱数据库操作
 */

public class ToolkitsBeanSqlManager extends AbstractSQLManager {
    private static ToolkitsBeanSqlManager mInstance;

    private static synchronized ToolkitsBeanSqlManager getInstance() {
        if (mInstance == null) {
            mInstance = new ToolkitsBeanSqlManager();
        }
        return mInstance;
    }

    public static int deleteAll(SQLiteDatabase db){
        if(db == null){
            db = getInstance().sqliteDB();
        }
        return db.delete("patients_educate_tool_kits", null,
                null);
    }
    /**
     * 清除掉缓存中的数据
     */
    public static void reset() {
        getInstance().release();
        mInstance = null;
    }
}
