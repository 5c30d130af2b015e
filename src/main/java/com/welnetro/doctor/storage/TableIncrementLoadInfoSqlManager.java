/*
 * Stores incremental-load state as key/value rows in table_increment_load_info, scoped to the
 * doctor returned by UserManager.getSaveID(). That id is read at call time by every method except
 * deleteGroupPatientKeyFuzzy, so the same key holds a separate value for each logged-in user.
 * insert acts as an upsert: it asks isExist first and hands off to update when a row is already
 * there. All data methods are synchronized on the class, so that check-then-write cannot
 * interleave with another synchronized call of this class.
 */
package com.welnetro.doctor.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnetro.doctor.ui.user.UserManager;

/**
 * 表的增量更新信息sqlite管理类
 */
public class TableIncrementLoadInfoSqlManager extends AbstractSQLManager {

    /**
     * Null until first use and after reset.
     */
    private static TableIncrementLoadInfoSqlManager mInstance;

    /**
     * Key names for stored sync state. TAG is package-private and gets a group id appended by its
     * user; for example, group "42" is stored under "tag42".
     */
    public class Keys {
        public static final String GROUP_PATIENT_RELATION_ONE_ONE = "groupPatientRelationONEONE";
        public static final String GROUP_PATIENT_RELATION_TWO_TWO = "groupPatientRelationTWOTWO";
        public static final String CONTACT_LIST = "contactList";
        static final String TAG = "tag";
        public static final String PATIENT_TAG = "patientAndTagRelation";
        public static final String HospitalArrangePatientRemindList = "HospitalArrangePatientRemindList";//安排病人提醒
        public static final String HospitalTalkList = "HospitalTalkList";
    }


    private static synchronized TableIncrementLoadInfoSqlManager getInstance() {
        if (mInstance == null) {
            mInstance = new TableIncrementLoadInfoSqlManager();
        }
        return mInstance;
    }

    /**
     * The return depends on the path taken. An existing key gives the count of updated rows, a new
     * key gives the inserted row id, and a null key gives -1. A null value is stored as SQL NULL.
     */
    public static synchronized long insert(String key, String value) {
        long id = -1;
        if (key == null) {
            return id;
        } else {
            if (isExist(key)) {
                //如果以及存在key，那么修改
                id = update(key, value);
            } else {
                //不存在key，表示以前没有存储value，现在插入
                ContentValues contentValues = new ContentValues();
                contentValues.put("key", key);
                contentValues.put("value", value);
                //获取存储时的医生id
                String userId = UserManager.getInstance().getSaveID();
                contentValues.put("doctorId", userId);
                id = getInstance().sqliteDB().insert("table_increment_load_info", null, contentValues);
            }
        }
        return id;
    }

    /**
     * Returns null for a null key, for no matching row, and for a stored NULL. Only the first
     * matching row is read.
     */
    public static synchronized String query(String key) {
        String value = null;
        if (key == null) {
            return value;
        } else {
            SQLiteDatabase db = getInstance().sqliteDB();
            //key
            String co1 = "key";
            //医生id
            String co2 = "doctorId";
            String userId = UserManager.getInstance().getSaveID();
            // Builds "select * from table_increment_load_info where key=? and doctorId =?", with
            // the key and the current doctor id bound in order.
            String sql = "select * from table_increment_load_info where " + co1 + "=?" + " and " + co2 + " =?";
            Cursor cursor = db.rawQuery(sql, new String[]{key, String.valueOf(userId)});
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getString(cursor.getColumnIndex("value"));
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

    /**
     * Removes the key only for the current doctor and returns how many rows went.
     */
    public static synchronized long delete(String key) {
        if (key == null) {
            return -1;
        } else {
            String userId = UserManager.getInstance().getSaveID();
            return getInstance().sqliteDB().delete("table_increment_load_info", "key=? and doctorId = ?", new String[]{key, userId});
        }
    }

    /**
     * Changes only the value column. The return is the number of rows changed, which is 0 when
     * this doctor has no such key.
     */
    public static synchronized long update(String key, String value) {
        if (key == null) {
            return -1;
        } else {
            ContentValues contentValues = new ContentValues();
            contentValues.put("value", value);
            String userId = UserManager.getInstance().getSaveID();
            return getInstance().sqliteDB().update("table_increment_load_info", contentValues, "key = ? and doctorId=?", new String[]{key, userId});
        }
    }

    /**
     * Any matching row makes the result true. The loop only sets the flag again for each further
     * row.
     */
    private static synchronized boolean isExist(String key) {
        boolean isExist = false;
        SQLiteDatabase db = getInstance().sqliteDB();
        //key
        String co = "key";
        //医生id
        String co2 = "doctorId";
        String userId = UserManager.getInstance().getSaveID();
        String sql = "select * from table_increment_load_info where " + co + "=?" + " and " + co2 + " =?";
        Cursor cursor = db.rawQuery(sql, new String[]{key, String.valueOf(userId)});
        if (cursor != null && cursor.moveToFirst()) {
            do {
                isExist = true;
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return isExist;
    }

    /**
     * Prefix match with no doctorId filter, so it clears the keys of every doctor. For example,
     * "groupPatientRelation" removes both the ONEONE and TWOTWO entries along with any suffixed
     * variants. Under SQLite's LIKE, a % or _ inside key also acts as a wildcard, and ASCII
     * letters match regardless of case.
     */
    public static synchronized void deleteGroupPatientKeyFuzzy(String key) {
        getInstance().sqliteDB().delete("table_increment_load_info", "key LIKE ?",
                new String[]{key + "%"});
    }


    /**
     * 清除掉缓存中的数据
     */
    public static void reset() {
        // Releases the instance first, so the next call starts with a new manager.
        getInstance().release();
        mInstance = null;
    }


}
