/*
 * Stores and reads per-doctor income records in the income_detail_table SQLite table through one
 * lazily created instance whose sqliteDB() supplies the database. Reads and deletes are limited to
 * the id from UserManager's getSaveID() plus an isgroup flag and a groupId, so getDetailInfos and
 * deleteItem address the same rows. Rows come back newest first by ctime, either all at once or in
 * pages of 50. reset() drops the instance so the next call builds a new one.
 */
package com.welnetro.doctor.storage;

import android.database.Cursor;

import com.welnetro.doctor.ui.pay.bean.RevenueItem;
import com.welnetro.doctor.ui.user.UserManager;

import java.util.ArrayList;
import java.util.List;

public class IncomeDetailSqlManager extends AbstractSQLManager {
	private static IncomeDetailSqlManager sInstance;

	/**
	 * Created on first use; reset() clears the field so a later call builds a fresh instance.
	 */
	public static IncomeDetailSqlManager getInstance() {
		if (sInstance == null) {
			sInstance = new IncomeDetailSqlManager();
		}
		return sInstance;
	}

	/**
	 * Returns only the row ids of successful inserts, so the result can be shorter than the input;
	 * a null item yields -1 from insertInfo and is skipped.
	 */
	public static ArrayList<Long> batchInsertNotices(List<RevenueItem> lists) {
		ArrayList<Long> rows = new ArrayList<Long>();
		for (RevenueItem item : lists) {
			long rowId = insertInfo(item);
			if (rowId != -1) {
				rows.add(rowId);
			}
		}
		return rows;
	}

	public static long insertInfo(RevenueItem info) {
		// SQLiteDatabase.insert returns -1 on failure, and a null item also yields -1 without
		// touching the database.
		return info == null ? -1 : getInstance().sqliteDB()
				.insert("income_detail_table", null, info.buildContentValues());
	}

	public static ArrayList<RevenueItem> getDetailInfos(int isgroup,
			String groupId) {
		ArrayList<RevenueItem> lists = new ArrayList<RevenueItem>();
		Cursor cursor = null;
		try {
			// The doctor id and isgroup are written into the text, while groupId is bound through
			// the ? placeholder.
			String whereClause = "doctorId" + " = "
					+ UserManager.getInstance().getSaveID() + " AND isgroup = "
					+ isgroup + " AND groupId = ?";
			cursor = getInstance().sqliteDB().query("income_detail_table", null,
					whereClause, new String[] { groupId }, null, null, "ctime desc");
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					RevenueItem info = new RevenueItem();
					info.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
					info.setCtime(cursor.getString(cursor
							.getColumnIndex("ctime")));
					info.setLogId(cursor.getString(cursor
							.getColumnIndex("logId")));
					info.setMonthDate(cursor.getString(cursor
							.getColumnIndex("monthDate")));
					info.setInoutType(cursor.getInt(cursor
							.getColumnIndex("inoutType")));
					info.setInoutValue(cursor.getInt(cursor
							.getColumnIndex("inoutValue")));
					lists.add(info);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return lists;
	}
	
	
	public static ArrayList<RevenueItem> getDetailInfos(int isgroup,
			String groupId,int start) {
		ArrayList<RevenueItem> lists = new ArrayList<RevenueItem>();
		Cursor cursor = null;
		
			String whereClause = "doctorId" + " = "
					+ UserManager.getInstance().getSaveID() + " AND isgroup = "
					+ isgroup + " AND groupId = ?";
			cursor = getInstance().sqliteDB().query("income_detail_table", null,
					whereClause, new String[] { groupId }, null, null, "ctime desc", start+",50");
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					RevenueItem info = new RevenueItem();
					info.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
					info.setCtime(cursor.getString(cursor
							.getColumnIndex("ctime")));
					info.setLogId(cursor.getString(cursor
							.getColumnIndex("logId")));
					info.setMonthDate(cursor.getString(cursor
							.getColumnIndex("monthDate")));
					info.setInoutType(cursor.getInt(cursor
							.getColumnIndex("inoutType")));
					info.setInoutValue(cursor.getInt(cursor
							.getColumnIndex("inoutValue")));
					lists.add(info);
				}
			}
		 
		if (cursor != null) {
				cursor.close();
		}
		return lists;
	}
	
	

	public static int deleteItem(int isgroup, String groupId) {
		String whereClause = "doctorId" + " = "
				+ UserManager.getInstance().getSaveID() + " AND isgroup = "
				+ isgroup + " AND groupId = ?";
		int deleteRows = getInstance().sqliteDB().delete("income_detail_table",
				whereClause, new String[] { groupId });
		return deleteRows;
	}

	/**
	 * Removes every income row of the current doctor regardless of group; deleteAll below ignores
	 * the doctor id and empties the whole table.
	 */
	public static int deleteUser() {
		String whereClause = "doctorId" + " = "
				+ UserManager.getInstance().getSaveID();
		int deleteRows = getInstance().sqliteDB().delete("income_detail_table",
				whereClause, null);
		return deleteRows;
	}

	public static int deleteAll() {
		int deleteRows = getInstance().sqliteDB().delete("income_detail_table",
				null, null);
		return deleteRows;
	}

	/**
	 * release() is called before the reference is dropped; if no instance exists yet,
	 * getInstance() creates one first.
	 */
	public static void reset() {
		getInstance().release();
		sInstance = null;
	}
}
