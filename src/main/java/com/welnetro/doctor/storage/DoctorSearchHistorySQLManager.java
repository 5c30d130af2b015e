/*
 * Keeps a history of doctors searched by phone in the table doctorPhonehistory, reached through a
 * lazily created singleton's sqliteDB(). insert first asks isThere whether the same phone and
 * doctorId pair is stored and skips it if so. queryAll then reads back up to three of the stored
 * rows as DepartmentDoctorBean objects.
 */
package com.welnetro.doctor.storage;

import android.database.Cursor;

import com.welnetro.doctor.ui.contact.bean.DepartmentDoctorBean;

import java.util.ArrayList;
import java.util.List;

public class DoctorSearchHistorySQLManager extends AbstractSQLManager{
    /** 实例对象 */
    private static  DoctorSearchHistorySQLManager mInstance;

    public static DoctorSearchHistorySQLManager getInstance() {
        if (mInstance == null){
            mInstance = new DoctorSearchHistorySQLManager();
        }
        return mInstance;
    }

    /**
     * 插入搜索记录
     */
    public static long insert(DepartmentDoctorBean doctorSearchHistoryBean){
        long id = -1;
        // Returns -1 without writing when the bean is null or the phone and doctorId pair already
        // exists.
        if (doctorSearchHistoryBean == null || isThere(doctorSearchHistoryBean)){
            return id;
        }
        // The row's columns come from the bean's own buildContentValues.
        id = getInstance().sqliteDB().insert("doctorPhonehistory",null,doctorSearchHistoryBean.buildContentValues());
        return id;
    }

    public static boolean isThere(DepartmentDoctorBean doctorSearchHistoryBean) {
        String sql = "select * from doctorPhonehistory where doctorPhone =? and doctorId=?";
        // Both values go through String.valueOf, so a null field becomes the text "null".
        String[] args = {String.valueOf(doctorSearchHistoryBean.getDoctorPhone()),
                String.valueOf(doctorSearchHistoryBean.getDoctorId())};
        Cursor cursor = null;
        try {
            cursor = getInstance().sqliteDB().rawQuery(sql, args);
            if (cursor != null) {
                int count = cursor.getCount();
                if (count > 0) {
                    return true;
                }
            } else {
                return false;
            }

        } catch (Exception e) {
            // 查询出错
            e.printStackTrace();
            // A query error counts as not present, so insert then writes the row.
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;

    }

    public static List<DepartmentDoctorBean> queryAll(){
        List<DepartmentDoctorBean> historyBeans = new ArrayList<>();
        // The query has no ORDER BY, so which three rows come back is left to SQLite.
        String queryStatement = "select  * from doctorPhonehistory Limit  3 Offset 0";
        Cursor cursor = getInstance().sqliteDB().rawQuery(queryStatement, null);
        // An empty table makes moveToFirst false and yields an empty list.
        if (cursor.moveToFirst()){
            do {
                String doctorId = cursor.getString(cursor.getColumnIndex("doctorid"));
                String doctorName = cursor.getString(cursor.getColumnIndex("doctorName"));
                String doctorPhone = cursor.getString(cursor.getColumnIndex("doctorPhone"));
                int state = cursor.getInt(cursor.getColumnIndex("state"));
                DepartmentDoctorBean historyBean = new DepartmentDoctorBean();
                historyBean.setDoctorId(doctorId);
                historyBean.setDoctorName(doctorName);
                historyBean.setDoctorPhone(doctorPhone);
                historyBean.setState(state);
                historyBeans.add(historyBean);
            }while (cursor.moveToNext());
        }
        return historyBeans;
    }


}
