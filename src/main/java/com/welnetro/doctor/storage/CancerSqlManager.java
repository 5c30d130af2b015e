/*
 * Keeps the local cancer table in step with a list of Cancer records, reading and writing through
 * one lazily built instance of this class. insert(List) sends each record to update, delete or
 * insert(Cancer), depending on its delete flag and on whether isExist finds its id. The queries
 * return the latest updateTime, or every row sorted by ordernum. reset calls release on the
 * instance and clears it, so the next call builds a new one.
 */
package com.welnetro.doctor.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnetro.doctor.ui.toolkit.diagnosisinstructions.bean.Cancer;

import java.util.ArrayList;
import java.util.List;

/**
 * Class description:癌种表
 */
public class CancerSqlManager extends AbstractSQLManager {

    /**
     * Shared by every static method; set on first use and cleared by reset.
     */
    private static CancerSqlManager mInstance;

    private static synchronized CancerSqlManager getInstance() {
        if (mInstance == null) {
            mInstance = new CancerSqlManager();
        }
        return mInstance;
    }

    /**
     * 批量插入癌种数据
     */
    public static void insert(List<Cancer> cancerList) {
        // A null list does nothing. Flag 1 means keep: an existing id is updated and a new one is
        // inserted. Flag 2 means remove: an existing id is deleted and a new one is skipped. Any
        // other flag is ignored. For example, id 5 stored with flag 2 is deleted, while an unknown
        // id 7 with flag 2 leaves the table unchanged.
        if (cancerList != null) {
            for (int i = 0; i < cancerList.size(); i++) {
                Cancer tempCancer = cancerList.get(i);
                if (isExist(tempCancer)) {
                    if (tempCancer.getDeleteFlag() == 1) {
                        update(tempCancer);
                    } else if (tempCancer.getDeleteFlag() == 2) {
                        delete(tempCancer);
                    }
                } else {
                    if (tempCancer.getDeleteFlag() == 1) {
                        insert(tempCancer);
                    }
                }

            }

        }

    }

    /**
     * 插入单个癌种数据
     */
    public static long insert(Cancer cancer) {
        long result;
        if (cancer == null) {
            result = -1;
        } else {
            // Returns the new row id, or -1 if SQLite fails to insert.
            result = getInstance().sqliteDB()
                    .insert("cancer", null, cancer.buildValues());
        }
        return result;
    }

    /**
     * 单个癌种数据删除
     */
    public static long delete(Cancer cancer) {
        long result;
        if (cancer == null) {
            result = -1;
        } else {
            // Matches on id only and returns how many rows were removed, 0 if none.
            result = getInstance().sqliteDB()
                    .delete("cancer", "id=?", new String[] { cancer.getId() + "" });
        }
        return result;
    }

    /**
     * 进行癌种数据的修改
     */
    public static long update(Cancer cancer) {

        long result;
        if (cancer == null) {
            result = -1;
        } else {
            // Writes every column from buildValues over the row with the same id; the result is
            // the count of changed rows.
            result = getInstance().sqliteDB().update("cancer", cancer.buildValues(), "id=?",
                    new String[] { cancer.getId() + "" });
        }
        return result;
    }

    /**
     * 查询此条cancer是否存在
     */
    public static boolean isExist(Cancer cancer) {
        boolean result = false;
        if (cancer != null) {
            // Reads every id in the table into a list, then checks whether the cancer's id is
            // among them; a null cancer gives false.
            List<Integer> list = new ArrayList<>();
            SQLiteDatabase db = getInstance().sqliteDB();
            String sql = "select id from cancer";
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    list.add(id);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            if (list.contains(cancer.getId())) {
                result = true;
            } else {
                result = false;
            }
        }

        return result;

    }

    /**
     * 查询癌种数据表中最新的更新时间
     */
    public static String queryUpdateTime() {
        String updateTime = null;
        SQLiteDatabase db = getInstance().sqliteDB();
        String sql = "select updateTime from cancer order by updateTime DESC";
        Cursor cursor = db.rawQuery(sql, null);
        // Because rows are sorted descending, the first row holds the largest updateTime; an empty
        // table leaves null.
        if (cursor != null && cursor.moveToFirst()) {
            updateTime = cursor.getString(cursor.getColumnIndex("updateTime"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return updateTime;

    }

    /**
     * 查询cancer数据表里所有数据
     */
    public static List<Cancer> queryAll() {
        List<Cancer> tempList = new ArrayList<>();
        SQLiteDatabase db = getInstance().sqliteDB();
        String sql = "select * from cancer order by ordernum desc";
        Cursor cursor = db.rawQuery(sql, null);
        // Rows come back by ordernum from high to low; an empty table gives an empty list, never
        // null.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                int orderNum = cursor.getInt(cursor.getColumnIndex("ordernum"));
                int deleteFlag = cursor.getInt(cursor.getColumnIndex("deleteFlag"));
                String updateTime = cursor.getString(cursor.getColumnIndex("updateTime"));
                Cancer cancer = new Cancer(id, name, orderNum, deleteFlag, updateTime);
                tempList.add(cancer);
            } while (cursor.moveToNext());

        }
        if (cursor != null) {
            cursor.close();
        }
        return tempList;

    }

    /**
     * 重置
     */
    public static void reset() {
        getInstance().release();
        mInstance = null;
    }

}
