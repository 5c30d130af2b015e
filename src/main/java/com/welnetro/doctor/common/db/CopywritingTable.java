/*
 * Keeps keyed text entries, each with a content and a time, in one SQLite table. create and
 * upgrade work on a database passed in by the caller. Each public method gets the shared
 * connection from DBHelperUtil.openDatabase and releases it with closeDatabase in a finally block,
 * which keeps the open count balanced. Writes replace rows by key, reads return a key-to-[content,
 * time] map, and the newest time comes from max over the time column.
 */
package com.welnetro.doctor.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 存储文案的数据表
 *
 */
public class CopywritingTable {

    private static final String TABLE_NAME = "copy_writing";

    private static final String COPY_WRITING_KEY = "key";//文案对应的key
    private static final String COPY_WRITING_CONTENT = "content";//文案内容
    private static final String COPY_WRITING_TIME = "time";//更新文案的时间

    /**
     * The key column is UNIQUE, which lets saveCopywriting rely on replace to overwrite an entry
     * with the same key; IF NOT EXISTS makes a repeated call harmless.
     */
    static void create(SQLiteDatabase db) {
        String cop = "CREATE TABLE IF NOT EXISTS [" + TABLE_NAME + "] (\n" +
                "  [" + COPY_WRITING_KEY + "] CHAR(10) NOT NULL UNIQUE, \n" +
                "  [" + COPY_WRITING_CONTENT + "] NVARCHAR(800), \n" +
                "  [" + COPY_WRITING_TIME + "] DATETIME);";
        db.execSQL(cop);
    }

    /**
     * Both version numbers are ignored: every upgrade drops the table with its rows and rebuilds
     * it empty through create.
     */
    static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 不保留旧数据，直接删除旧表
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME+";");
        // 创建新的表
        create(db);
    }

    /**
     * 得到表中最后一条数据的更新时间
     * @return String 文案的更新时间
     */
    public static String getLastUpdateTime(){
        String dateTime = null;
        // max over the text time column compares strings, so stored times must share one sortable
        // format; on an empty table SQLite still returns one row holding NULL, and the method then
        // returns null.
        String sql = "select max(" + COPY_WRITING_TIME + ") as max_time " +
                " from " + TABLE_NAME+";";
        SQLiteDatabase db = DBHelperUtil.openDatabase();
        try {
            Cursor c = db.rawQuery(sql, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                dateTime = c.getString(c.getColumnIndex("max_time"));
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBHelperUtil.closeDatabase();
        }
        return dateTime;
    }

    /**
     * 得到所有的文案，
     * @return HashMap<String, String[]> 所有文案的集合，
     * key : 文案的key，
     * String[] strings : 内容，时间
     */
    public static HashMap<String ,String[]> getCopywriting(){
        HashMap<String ,String[]> copywritings = new HashMap<String, String[]>();
        // Rows come back in ascending time order; since keys are unique each row yields its own
        // map entry, and an empty table yields an empty map.
        String sql = "select " + COPY_WRITING_KEY + " , " + COPY_WRITING_CONTENT + " , " + COPY_WRITING_TIME +
                "  from " + TABLE_NAME + " order by " + COPY_WRITING_TIME + ";";
        SQLiteDatabase db = DBHelperUtil.openDatabase();
        try {
            Cursor c = db.rawQuery(sql,null);
            if(c != null && c.getCount()>0){
                c.moveToFirst();
                do{
                    String key = c.getString(c.getColumnIndex(COPY_WRITING_KEY));
                    String content = c.getString(c.getColumnIndex(COPY_WRITING_CONTENT));
                    String time = c.getString(c.getColumnIndex(COPY_WRITING_TIME));
                    copywritings.put(key,new String[]{content,time});
                }while(c.moveToNext());
            }
            c.close();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            DBHelperUtil.closeDatabase();
        }
        return copywritings;
    }

    /**
     * 存储
     * @param copywritings 需要存储的HashMap
     */
    public static void saveCopywriting(HashMap<String ,String[]> copywritings){
        // The database is opened before the try, so once it is open the finally block pairs it
        // with exactly one closeDatabase, even if the loop throws.
        SQLiteDatabase db = DBHelperUtil.openDatabase();
        ContentValues cv = new ContentValues();
        try{
            Iterator<String> it = copywritings.keySet().iterator();
            while(it.hasNext()){
                String key = it.next();
                String[] strs = copywritings.get(key);
                String content = strs[0];
                String time = strs[1];
                // One ContentValues is reused, so it is cleared each pass; each array must hold
                // content at index 0 and time at index 1.
                cv.clear();
                cv.put(COPY_WRITING_KEY,key);
                cv.put(COPY_WRITING_CONTENT,content);
                cv.put(COPY_WRITING_TIME,time);
                // replace deletes any row with the same UNIQUE key before inserting, so saving
                // {k:[text,t]} over an existing k leaves a single row for k.
                db.replace(TABLE_NAME,null,cv);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            DBHelperUtil.closeDatabase();
        }
    }

}
