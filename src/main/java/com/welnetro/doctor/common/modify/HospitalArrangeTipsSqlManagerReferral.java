/*
 * Keeps rows in the local SQLite table HospitaReferal; lookups, updates and deletes match the
 * doctorid column against the saved login ID. insert chooses between inserting and updating by
 * first checking, through isExitThere, whether a row for that ID exists. All static methods share
 * one lazily created instance for database access, and reset releases it so the next call builds a
 * fresh one.
 */
package com.welnetro.doctor.common.modify;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.welnetro.doctor.storage.AbstractSQLManager;
import com.welnetro.doctor.ui.toolkit.hospitalarrange.bean.HospitalArrangeTipsBean;
import com.welnetro.doctor.ui.user.UserManager;

public class HospitalArrangeTipsSqlManagerReferral extends AbstractSQLManager {

	// 使用单例
	private static HospitalArrangeTipsSqlManagerReferral mInstance;
	
	private synchronized static HospitalArrangeTipsSqlManagerReferral getInstance() {
		if (mInstance == null) {
			mInstance = new HospitalArrangeTipsSqlManagerReferral();
		}

		return mInstance;
	}
	
	private static final String MID = "doctorid";
	private static final String STATE = "state";

	public static long insert(HospitalArrangeTipsBean pointBean) {
		long ret = -1;

		if (pointBean == null) {
			return ret;
		}

		// Returns -1 for a null bean; otherwise the updated row count when a row already exists,
		// or SQLiteDatabase.insert's new row ID, which is -1 on error.
		if(isExitThere()){
			return updatecontact(pointBean);
		}else{
			return getInstance().sqliteDB().insert("HospitaReferal", null,
					pointBean.buildContentValues());
		}
	}
	
	
	private static int updatecontact(HospitalArrangeTipsBean pointBean) {
		int ret = -1;
		// The bean's doctorId is only checked for being non-empty; the row updated is the one for
		// the saved login ID, and -1 means the bean was rejected.
		if (pointBean == null || TextUtils.isEmpty(pointBean.getDoctorId())) {
			return ret;
		}
		String whereClause = " doctorid=? ";
		String[] whereArgs = {  UserManager.getInstance().getSaveID() };

		ret = getInstance().sqliteDB().update("HospitaReferal", pointBean.buildContentValues(),
				whereClause, whereArgs);
		return ret;
	}
	
	public static int delete() {
		String whereClause = " doctorid =?";
		String[] whereArgs = { UserManager.getInstance().getSaveID() };
		return getInstance().sqliteDB().delete("HospitaReferal", whereClause, whereArgs);
	}

	public static HospitalArrangeTipsBean query() {
		SQLiteDatabase db = getInstance().sqliteDB();
		HospitalArrangeTipsBean pointBean = null;
		String sql = "select * from HospitaReferal where  "
				+  " doctorid = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { UserManager.getInstance().getSaveID() });
		if (cursor != null && cursor.moveToFirst()) {
			pointBean = new HospitalArrangeTipsBean();
			// Every matching row is read into the same bean, so with several rows the last one's
			// values win; no match returns null.
			do{
				String state = cursor.getString(cursor
						.getColumnIndex(STATE));
				String mid = cursor.getString(cursor
						.getColumnIndex(MID));
				pointBean.setState(state);
				pointBean.setDoctorId(mid);
			}while(cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return pointBean;
	}
	
    private static boolean isExitThere(){
		String sql = "select * from HospitaReferal where doctorid =?";
		Cursor cur = null;
		try {
			cur = getInstance().sqliteDB().rawQuery(sql, new String[] { UserManager.getInstance().getSaveID() });
			if (cur == null) {
				return false;
			}
			int size = cur.getCount();
			if (size > 0) {
				return true;
			}
		}catch(Exception e){
			// A query error is logged and treated as no row, so insert falls back to inserting.
			e.printStackTrace();
		}finally {
			if (cur != null) {
				cur.close();
			}
		}
		return false;
	}
    
	public static void reset() {
		getInstance().release();
		// Clearing mInstance after release makes the next getInstance build a new instance.
		mInstance = null;
	}

}
