/*
 * Keeps order records in the orders table, identified by the pair of recipients and userId.
 * insertOrder looks the pair up with isExit and then either updates the matching rows or inserts a
 * new one, so each pair keeps a single row. The query and delete methods match recipients with the
 * current user's id from UserManager's getSaveID(), while insertOrder uses the bean's own userId.
 * One synchronized, lazily created instance provides the database, and reset() releases it.
 */
package com.welnetro.doctor.storage;

import android.database.Cursor;

import com.welnetro.doctor.ui.pay.bean.OrderBean;
import com.welnetro.doctor.ui.user.UserManager;

public class OrderSqlManager extends AbstractSQLManager {
	private static OrderSqlManager mInstance;

	public synchronized static OrderSqlManager getInstance() {
		if (mInstance == null) {
			mInstance = new OrderSqlManager();
		}
		return mInstance;
	}

	public static long insertOrder(OrderBean orderBean) {
		if (orderBean == null) {
			return -1;
		}
		if (isExit(orderBean.getRecipients(), orderBean.getUserId())==true) {
			updatecontact(orderBean);
		} else {
			insert(orderBean);
		}
		// Returns 0 whether the update or insert went through; only a null bean gives -1.
		return 0;
	}

	/**
	 * True when at least one row has this recipients and userId; String.valueOf turns a null
	 * argument into the text "null", which is then matched literally.
	 */
	private static boolean isExit(String mRecipients, String userid) {
		boolean flag = false;
		Cursor cursor = getInstance()
				.sqliteDB()
				.query("orders",
						null,
						"recipients = ? AND userId = ?",
						new String[] { String.valueOf(mRecipients),
								String.valueOf(userid) }, null, null, null);

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				flag = true;
			}
			cursor.close();
		}
		return flag;
	}
	
	/**
	 * 
	 * @param orderBean
	 * @return row id, or -1 on failure
	 */
	public static long insert(OrderBean orderBean) {
		return orderBean == null ? -1 : getInstance()
				.sqliteDB()
				.insert("orders", null,orderBean.buildContentValues());
	}
	/**
	 * 更新订单
	 * @param orderBean
	 * @return number of updated rows, -1 if orderBean is null
	 */
	public static int updatecontact(OrderBean orderBean) {
		if (orderBean == null)
			return -1;
		String whereClause = "recipients = ? AND userId = ?";
		String[] whereArgs = new String[] {
				String.valueOf(orderBean.getRecipients()),
				String.valueOf(orderBean.getUserId()) };
		// Every row with the same recipients and userId receives the bean's full ContentValues.
		int rows = getInstance().sqliteDB().update("orders",
				orderBean.buildContentValues(), whereClause, whereArgs);
		return rows;
	}
	/**
	 * 返回订单状态，未找到订单时返回-1
	 * @param recipients
	 */
	public static int queryStateByrecipients(String recipients) {
		int state=-1;
		String selection = "recipients = ? AND userId = ?";
		String[] selectionArgs = new String[] { String.valueOf(recipients),
				String.valueOf(UserManager.getInstance().getSaveID()) };
		Cursor cursor = getInstance().sqliteDB().query("orders", null,
				selection, selectionArgs, null, null, null);
		if (cursor != null) {
			// If several rows match, only the first one's state is read.
			if (cursor.moveToFirst()) {
				state=cursor.getInt(cursor.getColumnIndex("state"));
			}
			cursor.close();
		}
		return state;
		}
	
	public static String queryOrderByrecipients(String recipients) {
		// Stays empty when no matching order is found.
		String orderId="";
		String selection = "recipients = ? AND userId = ?";
		String[] selectionArgs = new String[] { String.valueOf(recipients),
				String.valueOf(UserManager.getInstance().getSaveID()) };
		Cursor cursor = getInstance().sqliteDB().query("orders", null,
				selection, selectionArgs, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				orderId=cursor.getString(cursor.getColumnIndex("orderId"));
			}
			cursor.close();
		}
		return orderId;
	}
	
	/**
	 * Deletes the orders of every user, unlike delOrder, which is limited to the current user.
	 */
	public static int deleteAll() {
		int deleteRows = getInstance().sqliteDB().delete("orders", null, null);
		return deleteRows;
	}

	/**
	 * 删除指定接收方的订单
	 */
	public static int delOrder(String recipients) {
		int deleteRows = getInstance()
				.sqliteDB()
				.delete("orders",
						"recipients = ? AND userId = ?",
						new String[] { String.valueOf(recipients),
								String.valueOf(UserManager.getInstance().getSaveID()) });
		return deleteRows;
	}

	public static void reset() {
		getInstance().release();
		mInstance = null;
	}

}
