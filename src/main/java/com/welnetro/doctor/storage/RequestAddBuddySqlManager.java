/*
 * Keeps the requstaddbuddy table of add requests for the signed-in doctor, keyed on request_id,
 * doctorid and, depending on a type of 0 or 1, either a null groupId or a given groupId. Three
 * batch entry points take different bean types: insertContacts upserts RequestAddBuddyBean
 * objects, insertContacts1 upserts ECContacts but inserts new rows only for relation status "2",
 * and insertContacts2 only updates rows already stored. Each write first runs an existence query
 * and then updates or inserts under the same key, so the two must keep identical conditions.
 * getReqeustAddBuddys reads the doctor's rows back, newest id first.
 */
package com.welnetro.doctor.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.contact.bean.GroupECContacts;
import com.welnetro.doctor.ui.contact.bean.RequestAddBuddyBean;
import com.welnetro.doctor.ui.user.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求添加关系记录
 */
public class RequestAddBuddySqlManager  extends AbstractSQLManager {

	private static RequestAddBuddySqlManager sInstance = null;

	/**
	 * Synchronized lazy creation; the same instance is returned until reset clears it.
	 */
	private static synchronized RequestAddBuddySqlManager getInstance() {
		if (sInstance == null) {
			sInstance = new RequestAddBuddySqlManager();
		}
		return sInstance;
	}

	/**
	 * 删除底表所有数据
	 * 
	 * @param db
	 * @return
	 */
	public static int delAllData(SQLiteDatabase db) {
		// Uses the caller's database if given, otherwise this manager's own; a null where clause
		// deletes every row and the count removed is returned.
		if (db == null)
			db = getInstance().sqliteDB();

		return db.delete("requstaddbuddy", null, null);
	}

	/**
	 * 批量插入请求添加朋友信息
	 * 
	 * @param contacts
	 *            好友信息集合
	 * @return 插入成功的数据集合
	 */
	public static ArrayList<Long> insertContacts(List<RequestAddBuddyBean> contacts) {
		ArrayList<Long> rows = new ArrayList<Long>();
		// The list must not be null; each item is upserted on its own and only results other than
		// -1 are collected.
		for (RequestAddBuddyBean con : contacts) {
			long row = insertContact(con);
			if (row != -1) {
				rows.add(row);
			}
		}
		return rows;
	}

	/**
	 * 插入一条请求添加好友信息
	 * 
	 * @param addBuddyBean
	 *            添加好友的bean
	 * @return row
	 */
	private synchronized static long insertContact(RequestAddBuddyBean addBuddyBean) {
		if (addBuddyBean == null)
			return -1;
		// When a matching row exists the update path runs and the value returned is the number of
		// rows it changed rather than a row id, so the batch list can mix counts with new row ids.
		if (isExistence(addBuddyBean)) {
			return update(addBuddyBean);
		}
		// Otherwise a new row is built from the bean's buildContentValues and its row id returned.
		return getInstance().sqliteDB().insert("requstaddbuddy", null, addBuddyBean.buildContentValues());
	}

	/**
	 * 更新一条数据
	 * 
	 * @param addBuddyBean
	 * @return
	 */
	public static long update(RequestAddBuddyBean addBuddyBean) {
		long row = -1;
		if (addBuddyBean == null)
			return row;
		String sql = null;
		String[] args = null;
		// Type 0 matches the request with no group and type 1 the request for the bean's group;
		// the doctor id always comes from UserManager, so the row matched is always the current
		// doctor's.
		if (addBuddyBean.getType() == 0) {
			sql = "request_id =? and doctorid=? and groupId is null";
			args = new String[] { String.valueOf(addBuddyBean.getPatientId()),
					String.valueOf(UserManager.getInstance().getSaveID()) };
		} else if (addBuddyBean.getType() == 1) {
			sql = "request_id =? and doctorid=? and groupId=?";
			args = new String[] { String.valueOf(addBuddyBean.getPatientId()),
					String.valueOf(UserManager.getInstance().getSaveID()), String.valueOf(addBuddyBean.getGroupId()) };
		}
		return getInstance().sqliteDB().update("requstaddbuddy", addBuddyBean.buildContentValues(), sql, args);
	}

	/**
	 * 判断一条记录是否存在
	 * 
	 * @param addBuddyBean
	 * @return 是否存在
	 */
	private static boolean isExistence(RequestAddBuddyBean addBuddyBean) {
		if (addBuddyBean == null)
			return false;
		String sql = null;
		String[] args = null;
		// Uses the same conditions as update, so true here means update will find the row.
		if (addBuddyBean.getType() == 0) {
			sql = "select * from requstaddbuddy where request_id =? and doctorid=? and groupId is null";
			args = new String[] { String.valueOf(addBuddyBean.getPatientId()),
					String.valueOf(UserManager.getInstance().getSaveID()) };
		} else if (addBuddyBean.getType() == 1) {
			sql = "select * from requstaddbuddy where request_id =? and doctorid=? and groupId=?";
			args = new String[] { String.valueOf(addBuddyBean.getPatientId()),
					String.valueOf(UserManager.getInstance().getSaveID()), String.valueOf(addBuddyBean.getGroupId()) };
		}
		Cursor cursor;
		try {
			cursor = getInstance().sqliteDB().rawQuery(sql, args);
			if (cursor != null) {
				// The count is read before the cursor is closed; an exception from the query is
				// printed and treated as no row, which sends insertContact down the insert path.
				int count = cursor.getCount();
				cursor.close();
				return count > 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 批量插入健康用户请求添加信息
	 * 
	 * @param contacts
	 *            联系人信息集合
	 * @param type
	 *            组查看、全部查看使用
	 * @return 插入成功的数据集合
	 */
	public static ArrayList<Long> insertContacts1(List<ECContacts> contacts, int type) {
		ArrayList<Long> rows = new ArrayList<Long>();
		// The try wraps the whole loop, so an exception in one item ends the batch and returns
		// only the rows gathered up to that point; a null list also ends here with an empty
		// result.
		try {
		for (ECContacts con : contacts) {
			long row = insertContact1(con, type);
			if (row != -1) {
				rows.add(row);
			}
		}
		}catch (Exception e){
			e.printStackTrace();
		}
		return rows;
	}

	/**
	 * 插入一条健康用户请求添加记录
	 * 
	 * @param addBuddyBean
	 *            添加好友的bean
	 * @return row
	 */
	private synchronized static long insertContact1(ECContacts addBuddyBean, int type) {
		long row = -1;
		if (addBuddyBean != null) {
			// Existing rows are updated whatever the relation status, so a status other than "2"
			// still reaches the table through update1.
			if (isExistence1(addBuddyBean, type)) {
				row = update1(addBuddyBean, type);
			} else {
				// 仅在关系状态为"2"时插入新记录
				if (!"2".equals(addBuddyBean.getRelationStatus())) {
					return row;
				}
				// New rows start with state 0, the value getReqeustAddBuddys filters on when isOut
				// is false, so they are listed in both modes.
				ContentValues values = new ContentValues();
				values.put("request_id", addBuddyBean.getPatientsId());
				values.put("type", type);
				values.put("requestname", addBuddyBean.getNickname());
				values.put("picurl", addBuddyBean.getHeadurl());
				values.put("doctorid", UserManager.getInstance().getSaveID());
				values.put("remark", addBuddyBean.getReqRemark());
				values.put("groupId", addBuddyBean.getGroupId());
				values.put("groupName", addBuddyBean.getGroupName());
				values.put("state", 0);
				row = getInstance().sqliteDB().insert("requstaddbuddy", null, values);
			}
		}
		return row;
	}

	/**
	 * 判断一条健康用户请求添加记录是否存在
	 * 
	 * @param addBuddyBean
	 * @return 是否存在
	 */
	private static boolean isExistence1(ECContacts addBuddyBean, int type) {
		if (addBuddyBean == null)
			return false;
		String sql = null;
		String[] args = null;
		if (type == 0) {
			sql = "select * from requstaddbuddy where request_id =? and doctorid=? and groupId is null";
			args = new String[] { String.valueOf(addBuddyBean.getPatientsId()),
					String.valueOf(UserManager.getInstance().getSaveID()) };
		} else if (type == 1) {
			sql = "select * from requstaddbuddy where request_id =? and doctorid=? and groupId=?";
			args = new String[] { String.valueOf(addBuddyBean.getPatientsId()),
					String.valueOf(UserManager.getInstance().getSaveID()), String.valueOf(addBuddyBean.getGroupId()) };
		}
		Cursor cursor;
		try {
			cursor = getInstance().sqliteDB().rawQuery(sql, args);
			if (cursor != null) {
				int count = cursor.getCount();
				cursor.close();
				return count > 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 更新健康用户请求记录
	 * 
	 * @param addBuddyBean
	 * @param type
	 * @return
	 */
	private static long update1(ECContacts addBuddyBean, int type) {
		long row = -1;
		if (addBuddyBean == null)
			return row;
		String sql = null;
		String[] args = null;
		if (type == 0) {
			sql = "request_id =? and doctorid=? and groupId is null";
			args = new String[] { String.valueOf(addBuddyBean.getPatientsId()),
					String.valueOf(UserManager.getInstance().getSaveID()) };
		} else if (type == 1) {
			sql = "request_id =? and doctorid=? and groupId=?";
			args = new String[] { String.valueOf(addBuddyBean.getPatientsId()),
					String.valueOf(UserManager.getInstance().getSaveID()), String.valueOf(addBuddyBean.getGroupId()) };
		}

		// Relation status "2" maps to state 0 and any other value, including null, to 1. Example:
		// status "1" gives state 1, so the row drops out of the list read with isOut false. remark
		// is not written here, so it keeps the value stored at insert.
		int state = 1;
		if ("2".equals(addBuddyBean.getRelationStatus()))
			state = 0;
		ContentValues values = new ContentValues();
		values.put("request_id", addBuddyBean.getPatientsId());
		values.put("type", type);
		values.put("requestname", addBuddyBean.getNickname());
		values.put("picurl", addBuddyBean.getHeadurl());
		values.put("doctorid", UserManager.getInstance().getSaveID());
		values.put("groupId", addBuddyBean.getGroupId());
		values.put("groupName", addBuddyBean.getGroupName());
		values.put("state", state);

		row = getInstance().sqliteDB().update("requstaddbuddy", values, sql, args);

		return row;
	}

	/**
	 * 批量插入好友关系请求添加信息
	 * 
	 * @param contacts
	 *            联系人信息集合
	 * @param type
	 *            组查看、全部查看使用
	 * @return 插入成功的数据集合
	 */
	public static ArrayList<Long> insertContacts2(List<GroupECContacts> contacts, int type) {
		ArrayList<Long> rows = new ArrayList<Long>();
		try {
		for (GroupECContacts con : contacts) {
			long row = insertContact2(con, type);
			if (row != -1) {
				rows.add(row);
			}
		}
		}catch (Exception e){
			e.printStackTrace();
		}
		return rows;
	}

	/**
	 * 更新一条已存在的好友关系请求记录，不存在时不插入
	 * 
	 * @param addBuddyBean
	 *            联系人信息
	 * @param type
	 *            组查看、全部查看使用
	 * @return row
	 */
	private static long insertContact2(GroupECContacts addBuddyBean, int type) {
		// Rows not yet stored are left alone and -1 is returned, so this batch can only refresh
		// requests already in the table.
		long row = -1;
		if (addBuddyBean == null) {
			row = -1;
		} else {
			// Same conditions as update2, so a true result means the update will find the row.
			if (isExistence2(addBuddyBean, type)) {
				row = update2(addBuddyBean, type);
			}
		}
		return row;
	}

	/**
	 * 判断一条健康用户请求添加记录是否存在
	 * 
	 * @param addBuddyBean
	 * @return 是否存在
	 */
	private static boolean isExistence2(GroupECContacts addBuddyBean, int type) {
		if (addBuddyBean == null)
			return false;
		String sql = null;
		String[] args = null;
		if (type == 0) {
			sql = "select * from requstaddbuddy where request_id =? and doctorid=? and groupId is null";
			args = new String[] { String.valueOf(addBuddyBean.getPatientsId()),
					String.valueOf(UserManager.getInstance().getSaveID()) };
		} else if (type == 1) {
			sql = "select * from requstaddbuddy where request_id =? and doctorid=? and groupId=?";
			args = new String[] { String.valueOf(addBuddyBean.getPatientsId()),
					String.valueOf(UserManager.getInstance().getSaveID()), String.valueOf(addBuddyBean.getGroupId()) };
		}
		Cursor cursor;
		try {
			cursor = getInstance().sqliteDB().rawQuery(sql, args);
			if (cursor != null) {
				// The count is read before closing; a query exception is printed and treated as no
				// row, which skips the update.
				int count = cursor.getCount();
				cursor.close();
				return count > 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 更新健康用户请求记录
	 * 
	 * @param addBuddyBean
	 * @param type
	 * @return
	 */
	private static long update2(GroupECContacts addBuddyBean, int type) {
		long row = -1;
		if (addBuddyBean == null)
			return row;
		String sql = null;
		String[] args = null;
		if (type == 0) {
			sql = "request_id =? and doctorid=? and groupId is null";
			args = new String[] { String.valueOf(addBuddyBean.getPatientsId()),
					String.valueOf(UserManager.getInstance().getSaveID()) };
		} else if (type == 1) {
			sql = "request_id =? and doctorid=? and groupId=?";
			args = new String[] { String.valueOf(addBuddyBean.getPatientsId()),
					String.valueOf(UserManager.getInstance().getSaveID()), String.valueOf(addBuddyBean.getGroupId()) };
		}
		ContentValues values = new ContentValues();
		values.put("request_id", addBuddyBean.getPatientsId());
		values.put("type", type);
		values.put("requestname", addBuddyBean.getNickname());
		values.put("picurl", addBuddyBean.getHeadurl());
		values.put("doctorid", UserManager.getInstance().getSaveID());
		values.put("groupId", addBuddyBean.getGroupId());
		values.put("groupName", addBuddyBean.getGroupName());
		// Here the state comes from the bean's delete flag rather than a relation status: "2"
		// gives 0, any other value 1.
		if ("2".equals(addBuddyBean.getDelectFalg())) {
			values.put("state", 0);
		} else {
			values.put("state", 1);
		}

		row = getInstance().sqliteDB().update("requstaddbuddy", values, sql, args);

		return row;
	}

	/**
	 * 获取好友申请列表
	 * 
	 * @param isOut 为true时也包含已添加的记录
	 * @return
	 */
	public static ArrayList<RequestAddBuddyBean> getReqeustAddBuddys(boolean isOut) {
		// Stays null only if the query returns no cursor; a query with no rows gives an empty
		// list.
		ArrayList<RequestAddBuddyBean> addBuddyBeans = null;
		String sql = "select * from  requstaddbuddy where doctorid=?";
		// Without isOut, only rows with state 0 are read.
		if (!isOut) {
			sql += " and state='0'";
		}
		// Descending ID puts the most recently inserted rows first.
		sql += " ORDER BY ID DESC";
		Cursor cursor = getInstance().sqliteDB().rawQuery(sql,
				new String[] { String.valueOf(UserManager.getInstance().getSaveID()) });
		if (cursor != null) {
			addBuddyBeans = new ArrayList<RequestAddBuddyBean>();
			while (cursor.moveToNext()) {
				RequestAddBuddyBean addBuddyBean = new RequestAddBuddyBean();
				addBuddyBean.setPatientId(cursor.getString(cursor.getColumnIndex("request_id")));
				addBuddyBean.setPatientName(cursor.getString(cursor.getColumnIndex("requestname")));
				addBuddyBean.setType(cursor.getInt(cursor.getColumnIndex("type")));
				addBuddyBean.setPicURL(cursor.getString(cursor.getColumnIndex("picurl")));
				addBuddyBean.setDoctorId(cursor.getString(cursor.getColumnIndex("doctorid")));
				addBuddyBean.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
				addBuddyBean.setGroupId(cursor.getString(cursor.getColumnIndex("groupId")));
				addBuddyBean.setGroupName(cursor.getString(cursor.getColumnIndex("groupName")));
				addBuddyBean.setState(cursor.getInt(cursor.getColumnIndex("state")));
				addBuddyBeans.add(addBuddyBean);
			}
			cursor.close();
		}
		return addBuddyBeans;
	}

	/**
	 * <p>
	 * 重置方法，释放当前数据库并清空单例
	 * </p>
	 */
	public static void reset() {
		// A manager is created here if none exists, then released and cleared so the next call
		// opens a new database.
		getInstance().release();
		sInstance = null;
	}
}
