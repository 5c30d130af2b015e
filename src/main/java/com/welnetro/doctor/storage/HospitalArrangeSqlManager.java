/*
 * Keeps counts in the HospitalArrange table, one row per data value and doctorid, with lookups
 * keyed on the id from UserManager.getSaveID(). insert(List) sends each bean through the private
 * insert. That method asks isExitThere whether the row is present, then either updates it or
 * inserts a new one. queryAll reads the current doctor's rows back as data and countNum, and
 * deleteAll clears the rows of every doctor.
 */
package com.welnetro.doctor.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.welnetro.doctor.ui.toolkit.hospitalarrange.bean.RedPointBean;
import com.welnetro.doctor.ui.user.UserManager;

import java.util.ArrayList;
import java.util.List;

public class HospitalArrangeSqlManager extends AbstractSQLManager {

	private static HospitalArrangeSqlManager mInstance = null;

	private static synchronized HospitalArrangeSqlManager getInstance() {
		if (mInstance == null) {
			mInstance = new HospitalArrangeSqlManager();
		}
		return mInstance;
	}

	/**
	 * Upsert: if a row with this data exists for the current doctor, it is updated instead; the update's row count is
	 * returned in place of a row id.
	 */
	private static long insert(RedPointBean pointBean) {
		long id = -1;
		if (pointBean == null) {
			return id;
		}
		// The existence check and the update both match data and doctorid, so rows belonging to
		// another doctor do not block the insert.
		boolean exitThere = isExitThere(pointBean.getData());
		if (exitThere) {
			id = updatecontact(pointBean);
			return id;
		}
		return getInstance().sqliteDB().insert(
				"HospitalArrange", null, pointBean.buildContentValues());
	}

	/**
	 * Returns -1 when the bean or its data is empty; otherwise it returns how many rows changed. A
	 * count of 0 is still not -1, so insert(List) counts it as a success.
	 */
	private static int updatecontact(RedPointBean pointBean) {
		int iscontact = -1;
		if (pointBean == null || TextUtils.isEmpty(pointBean.getData())) {
			return iscontact;
		}
		String sqlWhere = " data=? and doctorid=? ";
		String[] array = new String[] { pointBean.getData(),UserManager.getInstance().getSaveID()};
		iscontact = getInstance().sqliteDB().update("HospitalArrange",
				pointBean.buildContentValues(), sqlWhere, array);
		return iscontact;
	}

	/**
	 * Counts beans whose insert gave anything other than -1; a null list gives 0. For three beans
	 * where one is null, the result is 2.
	 */
	public static int insert(List<RedPointBean> list) {
		if (list == null) {
			return 0;
		}
		int resultNumber = 0;
		int size = list.size();
		for (int i = 0; i < size; i++) {
			long re = insert(list.get(i));
			if (re != -1) {
				resultNumber++;
			}
		}
		return resultNumber;
	}
	
	public static int deleteAll() {
		return deleteAll(null);
	}

	/**
	 * Deletes the rows of every doctor, not only the current one, and returns the number removed.
	 * A null db falls back to the shared database.
	 */
	public static int deleteAll(SQLiteDatabase db) {
		SQLiteDatabase database = db;
		if (database == null) {
			database = getInstance().sqliteDB();
		}
		int tag = database.delete("HospitalArrange", null, null);
		return tag;
	}

	/**
	 * Fills in only data and countNum for each row. The list is empty, never null, when the
	 * current doctor has no rows.
	 */
	public static List<RedPointBean> queryAll() {
		List<RedPointBean> reds = new ArrayList<RedPointBean>();
	
		SQLiteDatabase dataBase = getInstance().sqliteDB();
		String sql = "select * from HospitalArrange where  doctorid = ?";
		Cursor cursor = dataBase.rawQuery(sql,
				new String[] { String.valueOf(UserManager.getInstance().getSaveID()) });
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					String data = cursor.getString(cursor.getColumnIndex("data"));
					int countNum = cursor
							.getInt(cursor.getColumnIndex("countNum"));
					RedPointBean  redpointBean = new RedPointBean();
					  redpointBean.setData(data);
					  redpointBean.setCountNum(countNum);
					  reds.add(redpointBean);
				} while (cursor.moveToNext());
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return reds;
	}
	
	/**
	 * A caught exception returns false, which sends insert down the plain-insert path.
	 */
	private static boolean isExitThere(String data) {
		String sql = "select * from HospitalArrange where data =? and doctorid=?";
		Cursor cursor = null;
		int count = 0;
		try {
			cursor = getInstance().sqliteDB().rawQuery(sql, new String[] { String.valueOf(data),
					String.valueOf(UserManager.getInstance().getSaveID()) });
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

	public static void reset() {
		getInstance().release();
		mInstance = null;
	}

	
}
