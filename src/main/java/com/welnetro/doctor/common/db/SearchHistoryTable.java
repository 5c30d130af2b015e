/*
 * Records each search text with a timestamp, one row per search, and reads back the distinct texts
 * newest first. The public methods are synchronized on the class so reads, inserts and deletes do
 * not interleave. Each takes the shared connection through getDatabase and returns it with
 * closeDatabase in finally.
 */
package com.welnetro.doctor.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * **********************************************
 * 文件名称：com.welnetro.doctor.common.db
 * 功能描述：搜索历史记录保存数据库
 * **********************************************
 */
public class SearchHistoryTable {

    private static final String SEARCH_CONTENT = "content";
    private static final String SEARCH_TIME = "search_time";
    private static final String SEARCH_TABLE = "search";

    static void create(SQLiteDatabase db) {
        // Unlike the other tables this has no IF NOT EXISTS, so it must only run when the table is
        // absent.
        String sql = "CREATE TABLE \"search\" (\n" +
                "\t\"id\"" + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE,\n" +
                "\t\"content\" NVARCHAR NOT NULL,\n" +
                "\t\"" + SEARCH_TIME + "\" TIMESTAMP\n" +
                ")";
        db.execSQL(sql);
    }

    static void upgrade(SQLiteDatabase db) {
        // Drops only; the table exists again only after create is called.
        db.execSQL("drop table if exists " + SEARCH_TABLE);
    }
    /**
     * 得到最新的搜索记录
     * @return List<STRING> string : 搜索的内容
     */
    public static synchronized List<String> getSearchHistory(){
        List<String> contents = new ArrayList<String>();
        Cursor c = null;
        try{
            // Repeated texts collapse to one row ranked by their latest time, then by how often
            // they were searched: searches for a at 10:00, b at 10:01 and a at 10:02 give [a, b].
            String sql = "SELECT\n" +
                    "\t"+SEARCH_CONTENT+",\n" +
                    "\tmax("+SEARCH_TIME+") AS last_time,\n" +
                    "\tcount(1) AS cnt\n" +
                    "FROM\n" +
                    "\t"+SEARCH_TABLE+"\n" +
                    "GROUP BY\n" +
                    "\t"+SEARCH_CONTENT+"\n" +
                    "ORDER BY\n" +
                    "\tlast_time DESC,\n" +
                    "\tcnt DESC";
            c = DBHelperUtil.getDatabase().rawQuery(sql,null);
            if(c != null && c.getCount()>0){
                c.moveToFirst();
                for(int i=0;i<c.getCount();i++){
                    c.moveToPosition(i);
                    contents.add(c.getString(c.getColumnIndex(SEARCH_CONTENT)));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(c!=null){
                c.close();
            }
            DBHelperUtil.closeDatabase();
        }
        return contents;
    }

    /**
     * 插入一条搜索记录
     * @param content 待保存的数据
     */
    public static synchronized void insertSearchHistory(String content){
        try{
            SQLiteDatabase db = DBHelperUtil.getDatabase();
            ContentValues cv = new ContentValues();
            cv.put(SEARCH_CONTENT, content);
            // The pattern is fixed width and zero padded, so text order equals time order for the
            // max and ORDER BY above; six S letters pad the milliseconds, making 45 ms read as
            // 000045.
            SimpleDateFormat simpleDateFormat =   new   SimpleDateFormat( "yyyy-MM-dd HH:mm:ss.SSSSSS" );
            String formatTime = simpleDateFormat.format(new Date());
            cv.put(SEARCH_TIME, formatTime);
            db.insert(SEARCH_TABLE, null, cv);
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            DBHelperUtil.closeDatabase();
        }
    }

    /**
     * 删除所有数据
     */
    public static synchronized void deleteAll(){
        Cursor c = null;
        try{
            String sql = "delete from "+ SEARCH_TABLE;
            // Removes every row but keeps the table, unlike upgrade.
            DBHelperUtil.getDatabase().execSQL(sql);
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(c!=null){
                c.close();
            }
            DBHelperUtil.closeDatabase();
        }
    }
}
