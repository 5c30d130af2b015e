/*
 * Stores announcements in notice_table through a lazily created singleton: single and batch
 * inserts, a read of all rows newest first, and bulk deletes. reset releases the instance so the
 * next call creates another.
 */
package com.welnetro.doctor.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnetro.doctor.ui.toolkit.patienteducation.bean.AnnouncementInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 工具箱公告数据表管理对象
 */

public class ToolkitsNoticeSqlManager extends AbstractSQLManager {
	/**
	 * Null until first use and after reset.
	 */
	private static ToolkitsNoticeSqlManager sInstance;


	/**
	 * 获取一个工具箱公告数据库操作对象
	 */
	public static ToolkitsNoticeSqlManager getInstance() {
		if (sInstance == null) {
			sInstance = new ToolkitsNoticeSqlManager();
		}
		return sInstance;
	}

	/**
	 * 批量插入公告信息
	 */
	public static ArrayList<Long> batchInsertNotices(List<AnnouncementInfo> lists) {
		// Collects only the ids of successful inserts. A null or failed entry is skipped, so the
		// result can be shorter than the input.
		ArrayList<Long> mIds = new ArrayList<Long>();
		for (AnnouncementInfo info : lists) {
			long id = insertInfo(info);
			if (id != -1) {
				mIds.add(id);
			}
		}
		return mIds;

	}

	/**
	 * 插入公告信息
	 */
	public static long insertInfo(AnnouncementInfo info) {
		// Returns the new row id, or -1 for null or a failed insert.
		if (info == null) {
			return -1;
		} else {
			return getInstance().sqliteDB().insert("notice_table", null,
					info.buildContentValues());
		}

	}

	/**
	 * 获取公告信息
	 */
	public static ArrayList<AnnouncementInfo> getNoticeInfos() {
		// Rows come back in descending ordertime. On an error the rows read so far are returned,
		// and the cursor is always closed.
		ArrayList<AnnouncementInfo> lists = new ArrayList<AnnouncementInfo>();
		Cursor cursor = null;
		try {
			cursor = getInstance().sqliteDB().query("notice_table", null, null, null,
					null, null, "ordertime desc");
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					AnnouncementInfo info = new AnnouncementInfo();
					info.setPatientName(cursor.getString(cursor
							.getColumnIndex("patientname")));
					info.setDoctorName(cursor.getString(cursor
							.getColumnIndex("doctorname")));
					info.setAppointmentType(cursor.getString(cursor
							.getColumnIndex("appointmenttype")));
					info.setContent(cursor.getString(cursor
							.getColumnIndex("content")));
					info.setOrderTime(cursor.getLong(cursor
							.getColumnIndex("ordertime")));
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

	/**
	 * 删除所有的公告信息
	 */
	public static int deleteAll() {
		return deleteAll(null);
	}

	/**
	 * Uses the given database, or the singleton's handle when null, and returns the number of rows
	 * deleted.
	 */
	public static int deleteAll(SQLiteDatabase db) {
		if (db == null) {
			db = getInstance().sqliteDB();
		}
		return db.delete("notice_table", null, null);
	}


	/**
	 * Same effect as deleteAll(), always through the singleton's handle.
	 */
	public static int delAllNotice() {
		int ret = getInstance().sqliteDB().delete("notice_table",
				null, null);
		return ret;
	}
	/**
	 * Releases the instance and clears it, so the next call builds a new manager.
	 */
	public static void reset() {
		getInstance().release();
		sInstance = null;
	}


}
