/*
 * Stores diagnosis sessions in the diagnosis_session table, with one row per session keyed by
 * columnId, which holds the session's id. Writes turn a DiagnosisSession into columns with
 * buildValues, and queryAll reads the columns back into new beans. Insert does not check for
 * duplicates, so callers can use isExist first and then choose between insert and update. The
 * singleton is private, so every access goes through the static methods, and reset releases the
 * database.
 */
package com.welnetro.doctor.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnetro.doctor.ui.toolkit.diagnosisinstructions.bean.DiagnosisSession;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录问诊会话对应的表
 */
public class DiagnosisSessionSqlManager extends AbstractSQLManager {

    /**
     * Built by getInstance and set to null by reset.
     */
    private static DiagnosisSessionSqlManager mInstance;

    private synchronized static DiagnosisSessionSqlManager getInstance() {
        if (mInstance == null) {
            mInstance = new DiagnosisSessionSqlManager();
        }
        return mInstance;
    }

    /**
     * 存储会话到本地数据库
     * @param diagnosisSession 问诊会话
     * @return 新插入行的id，失败或参数为空返回-1
     */
    public static long insert(DiagnosisSession diagnosisSession) {
        long saveCount = -1;
        if (diagnosisSession != null) {
            SQLiteDatabase sql = getInstance().sqliteDB();
            ContentValues values = diagnosisSession.buildValues();

            saveCount = sql.insert("diagnosis_session", null, values);
        }
        return saveCount;
    }

    /**
     * 存储会话到本地数据库
     * @param diagnosisSessions 问诊会话集合
     * @return 存储成功的个数
     */
    public static int insert(List<DiagnosisSession> diagnosisSessions) {
        int saveCount = 0;
        if (diagnosisSessions != null) {
            int size = diagnosisSessions.size();
            long curCount;
            for (int i = 0; i < size; i++) {
                curCount = insert(diagnosisSessions.get(i));
                if (curCount != -1) {
                    saveCount ++;
                }
            }
        }
        return saveCount;
    }

    /**
     * 根据id删除会话
     * @param diagnosisSession 问诊会话
     * @return 删除成功的个数
     */
    public static long delete(DiagnosisSession diagnosisSession) {
        long deleteCount = -1;
        if (diagnosisSession != null) {
            SQLiteDatabase sql = getInstance().sqliteDB();
            String whereClause = "columnId=?";
            String[] whereArgs = new String[]{diagnosisSession.getId() + ""};

            deleteCount = sql.delete("diagnosis_session", whereClause, whereArgs);
        }
        return deleteCount;
    }

    /**
     * 根据id更新会话
     * @param diagnosisSession 问诊会话
     * @return 更新的行数
     */
    public static long update(DiagnosisSession diagnosisSession) {
        long updateCount = -1;
        if (diagnosisSession != null) {
            SQLiteDatabase sql = getInstance().sqliteDB();
            ContentValues values = diagnosisSession.buildValues();
            String whereClause = "columnId=?";
            String[] whereArgs = new String[]{diagnosisSession.getId() + ""};

            updateCount = sql.update("diagnosis_session", values, whereClause, whereArgs);
        }
        return updateCount;
    }

    /**
     * 根据id判断会话是否存在
     * @param diagnosisSession 问诊会话
     * @return 存在返回true，否则返回false
     */
    public static boolean isExist (DiagnosisSession diagnosisSession) {
        boolean ret = false;
        if (diagnosisSession != null) {
            List<String> idList = new ArrayList<>();
            SQLiteDatabase sql = getInstance().sqliteDB();
            String queryStatement = "select columnId from diagnosis_session";
            Cursor cursor = sql.rawQuery(queryStatement, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id;
                do {
                    id = cursor.getInt(cursor.getColumnIndex("columnId"));
                    idList.add(String.valueOf(id));
                } while (cursor.moveToNext());
            }

            if (cursor != null) {
                cursor.close();
            }

            if (idList.contains(diagnosisSession.getId())) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * 删除所有会话
     * @return 删除成功的个数
     */
    public static int deleteAll() {
        return deleteAll(null);
    }

    /**
     * A null argument falls back to the singleton's database.
     */
    private static int deleteAll(SQLiteDatabase sql) {
        int deleteCount;
        if (sql == null) {
            sql = getInstance().sqliteDB();
        }
        deleteCount = sql.delete("diagnosis_session", null, null);
        return deleteCount;
    }

    /**
     * 查询
     * @return 查询的时间顺序最大的时间
     */
    public static String queryUpdateTime() {
        String maxTime = null;
        SQLiteDatabase sql = getInstance().sqliteDB();
        String queryStatement = "select updateTime from diagnosis_session order by updateTime DESC";
        Cursor cursor = sql.rawQuery(queryStatement, null);
        if (cursor != null && cursor.moveToFirst()) {
            maxTime = cursor.getString(cursor.getColumnIndex("updateTime"));
        }

        if (cursor != null) {
            cursor.close();
        }
        return maxTime;
    }

    /**
     * 查询所有会话
     * @return 会话列表
     */
    public static List<DiagnosisSession> queryAll() {
        List<DiagnosisSession> diagnosisSessions = new ArrayList<>();
        SQLiteDatabase sql = getInstance().sqliteDB();
        String queryStatement = "select * from diagnosis_session order by orderNum desc";
        Cursor cursor = sql.rawQuery(queryStatement, null);
        if (cursor != null && cursor.moveToFirst()) {
            String id;
            String name;
            String extra;
            int orderNum;
            int deleteFlag;
            String updateTime;
            DiagnosisSession diagnosisSession;
            do {
                id = cursor.getString(cursor.getColumnIndex("columnId"));
                name = cursor.getString(cursor.getColumnIndex("columnName"));
                extra = cursor.getString(cursor.getColumnIndex("extra"));
                orderNum = cursor.getInt(cursor.getColumnIndex("orderNum"));
                deleteFlag = cursor.getInt(cursor.getColumnIndex("deleteFlag"));
                updateTime = cursor.getString(cursor.getColumnIndex("updateTime"));

                diagnosisSession = new DiagnosisSession();
                diagnosisSession.setId(id);
                diagnosisSession.setName(name);
                diagnosisSession.setExtra(extra);
                diagnosisSession.setOrderNum(orderNum);
                diagnosisSession.setDeleteFlag(deleteFlag);
                diagnosisSession.setUpdateTime(updateTime);
                diagnosisSessions.add(diagnosisSession);
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        return diagnosisSessions;
    }

    /**
     * Releases the database, then clears the instance so the next call reopens it.
     */
    public static void reset() {
        getInstance().release();
        mInstance = null;
    }

}
