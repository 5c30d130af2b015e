/*
 * Saves mass-assistant message records to the massassistant table and reads them back for the
 * current doctor, whose id comes from UserManager's getSaveID(). insert writes one bean's
 * ContentValues; queryMassAssistant fetches only the row with the highest id, and getAllItems
 * returns a page of rows ordered by id descending. Both readers copy the same ten columns into
 * MassAssistantBean objects. All calls share one lazily created instance, and reset() releases it
 * so the next access creates a new one.
 */
package com.welnetro.doctor.storage;

import android.database.Cursor;

import com.welnetro.doctor.ui.toolkit.massassistant.bean.MassAssistantBean;
import com.welnetro.doctor.ui.user.UserManager;

import java.util.ArrayList;
import java.util.List;

public class MassAssistantSqlManage extends AbstractSQLManager {
	private static MassAssistantSqlManage mInstance;

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	private synchronized static MassAssistantSqlManage getInstance() {
		if (mInstance == null) {
			mInstance = new MassAssistantSqlManage();
		}
		return mInstance;
	}

	public static long insert(MassAssistantBean assistantBean) {
		// Returns the new row id, or -1 for a null bean or a failed insert.
		return assistantBean == null ? -1 : getInstance().sqliteDB()
				.insert("massassistant", null,
						assistantBean.buildContentValues());
	}

	public static MassAssistantBean queryMassAssistant() {
		// order by id desc limit 0,1 keeps only the newest row for this doctor.
		String sql = "select * from massassistant "
				+ " where  doctorid='"+UserManager.getInstance().getSaveID()+"' order by id desc limit 0,1";
		Cursor cursor = null;
		// Stays null when no row matches, so callers receive null rather than an empty bean.
		MassAssistantBean assistantBean = null;
		try {
			cursor = getInstance().sqliteDB().rawQuery(sql, null);
			if (cursor != null && cursor.getCount() > 0) {
				if (assistantBean == null)
					assistantBean = new MassAssistantBean();
				if (cursor.moveToFirst()) {
					// With the query limited to one row this loop runs once; any further rows
					// would overwrite the same bean.
					do {
						String doctorid = cursor.getString(cursor
								.getColumnIndex("doctorid"));
						String expandField = cursor.getString(cursor
								.getColumnIndex("expandField"));
						String msgParam = cursor.getString(cursor
								.getColumnIndex("msgParam"));
						String msgParamId = cursor.getString(cursor
								.getColumnIndex("msgParamId"));
						String msgTime = cursor.getString(cursor
								.getColumnIndex("msgTime"));
						String msgType = cursor.getString(cursor
								.getColumnIndex("msgType"));
						String recipientName = cursor.getString(cursor
								.getColumnIndex("recipientName"));
						int typeNum = cursor.getInt(cursor
								.getColumnIndex("typeNum"));
						String recipientNum = cursor.getString(cursor
								.getColumnIndex("recipientNum"));
						String reMark = cursor.getString(cursor
								.getColumnIndex("reMark"));
						assistantBean.setDoctorid(doctorid);
						assistantBean.setExpandField(expandField);
						assistantBean.setMsgParam(msgParam);
						assistantBean.setMsgParamId(msgParamId);
						assistantBean.setMsgTime(msgTime);
						assistantBean.setMsgType(msgType);
						assistantBean.setRecipientName(recipientName);
						assistantBean.setRecipientNum(recipientNum);
						assistantBean.setReMark(reMark);
						assistantBean.setTypeNum(typeNum);
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return assistantBean;
	}

	public static List<MassAssistantBean> getAllItems(int currentPage,
			int pageSize) {
		// currentPage counts from 1: page 3 with pageSize 20 gives offset 40, so rows 41 to 60 of
		// the newest-first list are returned.
		int firstResult = (currentPage - 1) * pageSize;
		// LIMIT takes an offset and a row count
		int maxResult = pageSize;
		// The inner select fixes the id-descending order before the outer LIMIT picks the page;
		// offset and count are bound as string arguments.
		String sql = "select * from (select * from massassistant  where doctorid ='"
				+ UserManager.getInstance().getSaveID()
				+ "' order by id desc ) "
				+ " limit ?,? ";
		List<MassAssistantBean> massAssistantBeans = new ArrayList<MassAssistantBean>();
		try {
			Cursor cursor = getInstance().sqliteDB().rawQuery(
					sql,
					new String[] { String.valueOf(firstResult),
							String.valueOf(maxResult) });
			// An empty page leaves the list empty; on an exception the trace is printed and
			// whatever beans were already added are returned.
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						MassAssistantBean assistantBean = new MassAssistantBean();
						String doctorid = cursor.getString(cursor
								.getColumnIndex("doctorid"));
						String expandField = cursor.getString(cursor
								.getColumnIndex("expandField"));
						String msgParam = cursor.getString(cursor
								.getColumnIndex("msgParam"));
						String msgParamId = cursor.getString(cursor
								.getColumnIndex("msgParamId"));
						String msgTime = cursor.getString(cursor
								.getColumnIndex("msgTime"));
						String msgType = cursor.getString(cursor
								.getColumnIndex("msgType"));
						int typeNum = cursor.getInt(cursor
								.getColumnIndex("typeNum"));
						String recipientName = cursor.getString(cursor
								.getColumnIndex("recipientName"));
						String recipientNum = cursor.getString(cursor
								.getColumnIndex("recipientNum"));
						String reMark = cursor.getString(cursor
								.getColumnIndex("reMark"));
						assistantBean.setDoctorid(doctorid);
						assistantBean.setExpandField(expandField);
						assistantBean.setMsgParam(msgParam);
						assistantBean.setMsgParamId(msgParamId);
						assistantBean.setMsgTime(msgTime);
						assistantBean.setTypeNum(typeNum);
						assistantBean.setMsgType(msgType);
						assistantBean.setRecipientName(recipientName);
						assistantBean.setRecipientNum(recipientNum);
						assistantBean.setReMark(reMark);
						massAssistantBeans.add(assistantBean);
					} while (cursor.moveToNext());
				}

			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return massAssistantBeans;
	}

	/**
	 * release() runs before the field is cleared, so the next getInstance() builds a new instance.
	 */
	public static void reset() {
		getInstance().release();
		mInstance = null;
	}
}
