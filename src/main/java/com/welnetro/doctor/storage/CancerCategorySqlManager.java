/*
 * Stores and reads cancer_category rows through a synchronized lazy singleton whose database every
 * static method shares. The list insert calls the single-row insert for each category and counts
 * the rows that were accepted. queryAll rebuilds CancerCategory objects from five columns, and
 * reset releases the instance so the next call builds a new one.
 */
package com.welnetro.doctor.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnetro.doctor.ui.toolkit.patienteducation.bean.CancerCategory;

import java.util.ArrayList;
import java.util.List;

public class CancerCategorySqlManager extends AbstractSQLManager {
	private static CancerCategorySqlManager mInstance;

	private synchronized static CancerCategorySqlManager getInstance() {
		if (mInstance == null) {
			mInstance = new CancerCategorySqlManager();
		}
		return mInstance;

	}

	/**
	 * A null category or a cancerId of 0 returns -1, matching the failure value of
	 * SQLiteDatabase.insert, so neither is counted.
	 */
	private static long insert(CancerCategory cancerCategory) {
		if (cancerCategory == null || cancerCategory.getCancerId() == 0) {
			return -1;
		}
		SQLiteDatabase db = getInstance().sqliteDB();
		return db.insert("cancer_category", null,
				cancerCategory.buildContentValues());
	}

	/**
	 * A null list returns 0; for four categories where one has cancerId 0, the result is 3 if the
	 * other inserts succeed.
	 */
	public static int insert(List<CancerCategory> cancerCategories) {
		int saveSuccess = 0;
		if (cancerCategories == null) {
			return 0;
		}
		int size = cancerCategories.size();

		for (int i = 0; i < size; i++) {
			long id = insert(cancerCategories.get(i));
			if (id != -1) {
				saveSuccess++;
			}
		}
		return saveSuccess;
	}

	public static int deleteAll() {
		return deleteAll(null);
	}

	/**
	 * Public so a caller holding a database can clear the table on it; null falls back to the
	 * shared connection.
	 */
	public static int deleteAll(SQLiteDatabase db) {
		if (db == null) {
			db = getInstance().sqliteDB();
		}
		int id = db.delete("cancer_category", null, null);
		return id;
	}

	public static List<CancerCategory> queryAll() {
		List<CancerCategory> cancerCategories = new ArrayList<CancerCategory>();
		SQLiteDatabase db = getInstance().sqliteDB();
		String queryStatement = "select * from cancer_category";
		Cursor cursor = db.rawQuery(queryStatement, null);
		// moveToFirst is false on an empty table, so an empty list is returned.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				int cancerId = cursor.getInt(cursor
						.getColumnIndex("cancerId"));
				String cancerName = cursor.getString(cursor
						.getColumnIndex("cancerName"));
				String summary = cursor.getString(cursor
						.getColumnIndex("summary"));
				String previewImg = cursor.getString(cursor
						.getColumnIndex("previewImg"));
				String updateTime = cursor.getString(cursor
						.getColumnIndex("updateTime"));
				CancerCategory cancerCategory = new CancerCategory(cancerId,
						cancerName, summary, previewImg, updateTime);
				cancerCategories.add(cancerCategory);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return cancerCategories;
	}

	public static void reset() {
		getInstance().release();
		mInstance = null;
	}
}
