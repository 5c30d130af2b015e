/*
 * Mirrors the benner table as ADInfoBean objects through a synchronized lazy singleton whose
 * database all static methods share. The list insert calls the single-row insert for each bean and
 * counts the rows that were stored. deleteAll clears the table on a given or shared connection,
 * queryAll maps each row back to a bean through its setters, and reset releases the instance so
 * the next call builds a new one.
 */
package com.welnetro.doctor.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnetro.doctor.ui.toolkit.patienteducation.bean.ADInfoBean;

import java.util.ArrayList;
import java.util.List;

/*
* 功能：扩展AbstractSQLManager并单例实现 具体实现数据的增删改查功能并提供外部调用
*/
public class BennerBeanSqlManager extends AbstractSQLManager {

	private static BennerBeanSqlManager mInstance;

	private synchronized static BennerBeanSqlManager getInstance() {
		if (mInstance == null) {
			mInstance = new BennerBeanSqlManager();
		}
		return mInstance;

	}

	/**
	 * Only a null bean is rejected; it returns -1, the value SQLiteDatabase.insert also gives on
	 * failure, so both count as unsaved.
	 */
	private static long insert(ADInfoBean aDInfoBean) {
		if (aDInfoBean == null) {
			return -1;
		}
		SQLiteDatabase db = getInstance().sqliteDB();
		return db.insert("benner", null,
				aDInfoBean.buildContentValues());
	}

	public static int insert(List<ADInfoBean> aDInfoBeans) {
		int saveSuccess = 0;
		// A null list returns 0 instead of throwing.
		if (aDInfoBeans != null) {
			int size = aDInfoBeans.size();

			for (int i = 0; i < size; i++) {
				long id = insert(aDInfoBeans.get(i));
				if (id != -1) {
					saveSuccess++;
				}
			}
		}
		return saveSuccess;
	}

	public static int deleteAll() {
		return deleteAll(null);
	}

	/**
	 * Public so a caller that already holds a database can clear the table on it; null falls back
	 * to the shared connection.
	 */
	public static int deleteAll(SQLiteDatabase db) {
		if (db == null) {
			db = getInstance().sqliteDB();
		}
		int id = db.delete("benner", null, null);
		return id;
	}

	public static List<ADInfoBean> queryAll() {
		List<ADInfoBean> aDInfoBeans = new ArrayList<ADInfoBean>();
		SQLiteDatabase db = getInstance().sqliteDB();
		String queryStatement = "select * from benner";
		Cursor cursor = db.rawQuery(queryStatement, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				// The relationId column is read into a local called range and stored as the bean's
				// relation id.
				String range = cursor.getString(cursor
						.getColumnIndex("relationId"));
				String mAdName = cursor.getString(cursor
						.getColumnIndex("name"));
				String mImageUrl = cursor
						.getString(cursor
								.getColumnIndex("imageUrl"));
				String mTargetUrl = cursor
						.getString(cursor
								.getColumnIndex("targetUrl"));
				int jumpType = cursor.getInt(cursor
						.getColumnIndex("jumpType"));
				ADInfoBean aDInfoBean = new ADInfoBean();
				aDInfoBean.setRelationId(range);
				aDInfoBean.setmAdName(mAdName);
				aDInfoBean.setmImageUrl(mImageUrl);
				aDInfoBean.setmTargetUrl(mTargetUrl);
				aDInfoBean.setJumpType(jumpType);
				aDInfoBeans.add(aDInfoBean);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return aDInfoBeans;
	}

	public static void reset() {
		getInstance().release();
		mInstance = null;
	}
}
