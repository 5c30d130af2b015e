/*
 * Keeps launch-screen images in the start_image table through static methods that each get a
 * lazily created singleton and use the database handle from its sqliteDB(). Writes turn a
 * StartImage into column values with buildContentValues() and match rows by id, and reads rebuild
 * StartImage objects from the nine stored columns. queryDisplayImage works on top of queryAll and
 * picks the image to show at a given time. reset releases the singleton, so the next call to any
 * method builds a new one.
 */
package com.welnetro.doctor.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnetro.doctor.ui.login.bean.StartImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动图片sqlite管理类
 */
public class StartImageSqlManager extends AbstractSQLManager {

    /**
     * Null until the first getInstance call and again after reset.
     */
    private static StartImageSqlManager mInstance;

    /**
     * Synchronized so that two threads arriving together cannot each create an instance.
     */
    private static synchronized StartImageSqlManager getInstance() {
        if (mInstance == null) {
            mInstance = new StartImageSqlManager();
        }
        return mInstance;
    }


    /**
     * Returns the new row id from SQLiteDatabase.insert. A null info also gives -1, the same value
     * insert uses for failure, so callers cannot tell the two apart.
     */
    public static long insert(StartImage info) {
        if (info == null) {
            return -1;
        } else {
            return getInstance().sqliteDB().insert("start_image", null, info.buildContentValues());
        }
    }

    /**
     * Returns the number of rows removed, or -1 for null. The id is turned into text with + "" so
     * it can be bound to the placeholder; for example, 7 becomes "7".
     */
    public static long delete(StartImage info) {
        if (info == null) {
            return -1;
        } else {
            return getInstance().sqliteDB().delete("start_image",
                    "id=?",
                    new String[]{info.getId() + ""});
        }
    }

    /**
     * Overwrites every column that buildContentValues() supplies. The return is the number of
     * changed rows, so 0 means no row had this id.
     */
    public static long update(StartImage info) {
        if (info == null) {
            return -1;
        } else {
            return getInstance().sqliteDB().update("start_image",
                    info.buildContentValues(),
                    "id=?",
                    new String[]{info.getId() + ""});
        }
    }

    //是否存在传入id的启动图
    public static boolean isExist(StartImage info) {
        //默认不存在
        boolean isExist = false;
        // Reads every stored id into a list and then tests the list for the given id. An empty
        // table leaves the list empty, so the result stays false.
        if (info != null) {
            List<Integer> allIdList = new ArrayList<>();
            SQLiteDatabase db = getInstance().sqliteDB();
            String sql = "select id from start_image";
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    allIdList.add(id);
                } while (cursor.moveToNext());
            }
            // The cursor is closed on every path before the list check.
            if (cursor != null) {
                cursor.close();
            }
            if (allIdList.contains(info.getId())) {
                isExist = true;
            }
        }
        return isExist;
    }

    /**
     * Sorted descending and only the first row is read, so the result is the greatest modifyTime
     * under SQLite's ordering of that column. An empty table gives null.
     */
    public static String queryModifyTime() {
        String modifyTime = null;
        SQLiteDatabase db = getInstance().sqliteDB();
        String sql = "select modifyTime from start_image order by modifyTime DESC";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null && cursor.moveToFirst()) {
            modifyTime = cursor.getString(cursor.getColumnIndex("modifyTime"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return modifyTime;
    }


    /**
     * The int id is concatenated straight into the SQL, so only digits and a sign can reach the
     * query. Returns null when no row matches, and only the first matching row is read.
     */
    public static StartImage query(int id) {
        StartImage startImage = null;
        SQLiteDatabase db = getInstance().sqliteDB();
        String sql = "select * from start_image where id=" + id;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null && cursor.moveToFirst()) {
            int _id = cursor.getInt(cursor.getColumnIndex("id"));
            String url = cursor.getString(cursor.getColumnIndex("url"));
            String createTime = cursor.getString(cursor.getColumnIndex("createTime"));
            String beginTime = cursor.getString(cursor.getColumnIndex("beginTime"));
            String endTime = cursor.getString(cursor.getColumnIndex("endTime"));
            String modifyTime = cursor.getString(cursor.getColumnIndex("modifyTime"));
            String localPath = cursor.getString(cursor.getColumnIndex("localPath"));
            int isExsit = cursor.getInt(cursor.getColumnIndex("isExsit"));
            int visible = cursor.getInt(cursor.getColumnIndex("visible"));
            startImage = new StartImage(_id, url, createTime, beginTime, endTime, modifyTime, localPath, isExsit, visible);
        }
        if (cursor != null) {
            cursor.close();
        }
        return startImage;
    }


    /**
     * Newest createTime first. Never returns null: an empty table gives an empty list.
     */
    public static List<StartImage> queryAll() {
        List<StartImage> startImages = new ArrayList<>();
        SQLiteDatabase db = getInstance().sqliteDB();
        String sql = "select * from start_image order by createTime desc";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                int _id = cursor.getInt(cursor.getColumnIndex("id"));
                String url = cursor.getString(cursor.getColumnIndex("url"));
                String createTime = cursor.getString(cursor.getColumnIndex("createTime"));
                String beginTime = cursor.getString(cursor.getColumnIndex("beginTime"));
                String endTime = cursor.getString(cursor.getColumnIndex("endTime"));
                String modifyTime = cursor.getString(cursor.getColumnIndex("modifyTime"));
                String localPath = cursor.getString(cursor.getColumnIndex("localPath"));
                int isExsit = cursor.getInt(cursor.getColumnIndex("isExsit"));
                int visible = cursor.getInt(cursor.getColumnIndex("visible"));
                StartImage startImage = new StartImage(_id, url, createTime, beginTime, endTime, modifyTime, localPath, isExsit, visible);
                startImages.add(startImage);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return startImages;
    }


    /**
     * Walks queryAll's order, so when several images qualify the one with the latest createTime
     * wins. Times are compared as plain strings, which match time order only when every value uses
     * the same fixed-width layout: "12" is greater than "09", but "9" is greater than "10".
     */
    public static StartImage queryDisplayImage(String timeNow) {
        List<StartImage> startImages = queryAll();
        int size = startImages.size();
        for (int i = 0; i < size; i++) {
            StartImage startImage = startImages.get(i);
            //当开始时间小于现在时间，并且结束时间大于现在时间，并且可见表示可以显示改启动图
            if (timeNow.compareTo(startImage.getBeginTime()) > 0 && timeNow.compareTo(startImage.getEndTime()) < 0 && startImage.getVisible() == 1) {
                return startImage;
            }
        }
        // Null when no stored image fits the given time.
        return null;
    }

    /**
     * 清除掉缓存中的数据
     */
    public static void reset() {
        // The instance is released before the field is cleared, so a later call opens a new
        // manager instead of reusing the released one.
        getInstance().release();
        mInstance = null;
    }

}
