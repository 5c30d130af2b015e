/*
 * Stores a tips state per doctor in the HospitaArrngeTips table, keyed by the id from
 * UserManager.getSaveID(). insert asks isExitThere whether the current doctor already has a row,
 * then either updates it or adds one. query reads the row back and delete removes it; both are
 * scoped to that same doctor.
 */
package com.welnetro.doctor.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.welnetro.doctor.ui.toolkit.hospitalarrange.bean.HospitalArrangeTipsBean;
import com.welnetro.doctor.ui.user.UserManager;

public class HospitalArrangeTipsSqlManager extends AbstractSQLManager {

	private static HospitalArrangeTipsSqlManager mInstance = null;

	private static synchronized HospitalArrangeTipsSqlManager getInstance() {
		if (mInstance == null) {
			mInstance = new HospitalArrangeTipsSqlManager();
		}
		return mInstance;
	}

	/**
	 * Returns the new row id, the updated row count, or -1 for a null bean. The existence check
	 * ignores the bean's contents and looks only at the current doctor.
	 */
	public static long insert(HospitalArrangeTipsBean pointBean) {
		long id = -1;
		if (pointBean == null) {
			return id;
		}
		boolean exitThere = isExitThere();
		if (exitThere) {
			id = updatecontact(pointBean);
			return id;
		}
		return getInstance().sqliteDB().insert(
				"HospitaArrngeTips", null, pointBean.buildContentValues());
	}

	/**
	 * Returns -1 when the bean or its own doctor id is empty. Otherwise it updates every row whose
	 * doctorid equals the saved id and returns that count.
	 */
	private static int updatecontact(HospitalArrangeTipsBean pointBean) {
		int iscontact = -1;
		if (pointBean == null || TextUtils.isEmpty(pointBean.getDoctorId())) {
			return iscontact;
		}
		String sqlWhere = " doctorid=? ";
		String[] array = new String[] {UserManager.getInstance().getSaveID()};
		iscontact = getInstance().sqliteDB().update("HospitaArrngeTips",
				pointBean.buildContentValues(), sqlWhere, array);
		return iscontact;
	}

	/**
	 * Removes only the current doctor's rows and returns how many were deleted.
	 */
	public static int delete(){
		String arg = " doctorid =?";
		int  tag = getInstance().sqliteDB().delete("HospitaArrngeTips", arg,
				new String[] { String.valueOf(UserManager.getInstance().getSaveID()) });
        return tag;
	}
	
	/**
	 * Returns null when the current doctor has no row. With several rows, each one overwrites the
	 * same bean, so the last row read wins.
	 */
	public static HospitalArrangeTipsBean query() {
		HospitalArrangeTipsBean pointBean = null;
		SQLiteDatabase dataBase = getInstance().sqliteDB();
		String sql = "select * from HospitaArrngeTips where  doctorid = ?";
		Cursor cursor = dataBase.rawQuery(sql,
				new String[] { String.valueOf(UserManager.getInstance().getSaveID()) });
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				pointBean = new HospitalArrangeTipsBean();
				do {
					String state = cursor.getString(cursor.getColumnIndex("state"));
					String doctorid = cursor.getString(cursor
							.getColumnIndex("doctorid"));
					pointBean.setState(state);
					pointBean.setDoctorId(doctorid);
				} while (cursor.moveToNext());
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return pointBean;
	}

	/**
	 * Returns true when the current doctor has any row. A caught exception also returns false,
	 * which sends insert down the insert path.
	 */
	private static boolean isExitThere() {
		String sql = "select * from HospitaArrngeTips where doctorid =?";
		Cursor cursor = null;
		int count = 0;
		try {
			cursor = getInstance().sqliteDB().rawQuery(sql,
					new String[] { String.valueOf(UserManager.getInstance().getSaveID()) });
			if (cursor == null) {
				return false;
			}
			count = cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (count > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Releases the shared instance and clears it, so a later call creates a new one.
	 */
	public static void reset() {
		getInstance().release();
		mInstance = null;
	}

}
