/*
 * Stores same-department doctor rows in the Samedepartmentdoctor table through a lazily created
 * singleton that supplies the database. Beans are inserted one by one, marked by setting addState
 * to 1 or 2 by doctorId, deleted by id or all at once, and read back by mapping each cursor row to
 * a DepartmentDoctorBean. reset releases the database and clears the singleton, so the next call
 * builds a new one.
 */
package com.welnetro.doctor.common.modify;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnetro.doctor.storage.AbstractSQLManager;
import com.welnetro.doctor.ui.contact.bean.DepartmentDoctorBean;

import java.util.ArrayList;
import java.util.List;

public class SameDepartmenDoctorSqlManager extends AbstractSQLManager{

	private static SameDepartmenDoctorSqlManager mInstance;
	public SameDepartmenDoctorSqlManager() {
		super();
	}
	/**
	 * Synchronized so that concurrent first calls create only one instance; reset clears it again.
	 */
	private synchronized static SameDepartmenDoctorSqlManager getInstance() {
		if (mInstance == null) {
			mInstance = new SameDepartmenDoctorSqlManager();
		}
		return mInstance;
	}
	private  static long insert(
			DepartmentDoctorBean departmentDoctorBean) {
		// A null bean returns -1 without touching the database, the same value
		// SQLiteDatabase.insert returns on failure.
		return departmentDoctorBean == null ? -1 : getInstance().sqliteDB().insert(
				"Samedepartmentdoctor", null, departmentDoctorBean.buildContentValues());
	}
	/**
	 * Returns how many beans were stored; a null list gives 0, and null or failed entries are
	 * skipped without stopping the loop. Example: three beans with one null gives 2.
	 */
	public static int insert(List<DepartmentDoctorBean> departmentDoctorBeans) {
		int saveSuccess = 0;
		if (departmentDoctorBeans != null) {
			for (int index = 0, size = departmentDoctorBeans.size(); index < size; index++) {
					if (SameDepartmenDoctorSqlManager.insert(departmentDoctorBeans
										.get(index)) != -1) {
					saveSuccess = saveSuccess + 1;
				}
			}
		}
		return saveSuccess;
	}
	public static int deleteAll() {
		return deleteAll(null);
	}
	/**
	 * A null argument falls back to the singleton's database; either way every row is removed and
	 * the number deleted is returned.
	 */
	public static int deleteAll(SQLiteDatabase sql) {
		return (sql == null ? getInstance().sqliteDB() : sql).delete("Samedepartmentdoctor",null, null);
	}
	public static int deleteone(String id) {
		SQLiteDatabase sql = getInstance().sqliteDB();
		// Matches the id column, while both update methods match doctorId.
		return sql.delete("Samedepartmentdoctor", "id=?",new String[] { id + "" });

	}
	public static long update(String id) {
		ContentValues cv = new ContentValues();
		// addState 1 marks the rows that queryaddState returns; update2 sets 2, which no query
		// here selects on its own.
		cv.put("addState", 1);
		return getInstance().sqliteDB().update("Samedepartmentdoctor", cv, "doctorId=?",new String[] { id });
	}
	public static long update2(String id) {
		ContentValues cv = new ContentValues();
		cv.put("addState", 2);
		return getInstance().sqliteDB().update("Samedepartmentdoctor", cv, "doctorId=?",new String[] { id });
	}

	public static List<DepartmentDoctorBean> queryAll() {
		SQLiteDatabase sql = getInstance().sqliteDB();
		String queryStatement = "select * from Samedepartmentdoctor";
		Cursor cursor = sql.rawQuery(queryStatement, null);
		// Rows are copied into beans before the cursor is closed, so the returned list holds no
		// cursor.
		List<DepartmentDoctorBean> departmentDoctorBeans = fetchAllADInfoBeans(cursor);
		if (cursor != null) {
			cursor.close();
		}
		return departmentDoctorBeans;
	}
	public static List<DepartmentDoctorBean> queryaddState() {
		SQLiteDatabase sql = getInstance().sqliteDB();
		String queryStatement = "select * from Samedepartmentdoctor where  addState= "+Integer.toString(1);
		Cursor cursor = sql.rawQuery(queryStatement, null);
		List<DepartmentDoctorBean> departmentDoctorBeans = fetchAllADInfoBeans(cursor);
		if (cursor != null) {
			cursor.close();
		}
		return departmentDoctorBeans;
	}
	
	private static List<DepartmentDoctorBean> fetchAllADInfoBeans(Cursor cursor) {
		List<DepartmentDoctorBean> departmentDoctorBeans = new ArrayList<DepartmentDoctorBean>();
		// If moveToFirst fails there are no rows, and an empty list is returned rather than null.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				DepartmentDoctorBean departmentDoctorBean = SameDepartmenDoctorSqlManager
						.fetchADInfoBean(cursor);
				departmentDoctorBeans.add(departmentDoctorBean);
			} while (cursor.moveToNext());
		}
		return departmentDoctorBeans;
	}

	private static DepartmentDoctorBean fetchADInfoBean(Cursor cursor) {
		// Column names differ from bean fields: doctorTel becomes the phone, doctorHeadimg the
		// avatar and addState the state.
		String doctorTel = cursor.getString(cursor.getColumnIndex("doctorTel"));
		String doctorName = cursor.getString(cursor.getColumnIndex("doctorName"));
		int addState = cursor.getInt(cursor.getColumnIndex("addState"));
		String doctorHeadimg = cursor.getString(cursor.getColumnIndex("doctorHeadimg"));
		String doctorId = cursor.getString(cursor.getColumnIndex("doctorId"));
		DepartmentDoctorBean departmentDoctorBean = new DepartmentDoctorBean();
		departmentDoctorBean.setDoctorAvatar(doctorHeadimg);
		departmentDoctorBean.setDoctorId(doctorId);
		departmentDoctorBean.setDoctorName(doctorName);
		departmentDoctorBean.setDoctorPhone(doctorTel);	
		departmentDoctorBean.setState(addState);
		return departmentDoctorBean;
	}
	/**
	 * Releases the database and drops the singleton instance.
	 */
	public static void reset() {
		getInstance().release();
		mInstance = null;
	}
}
