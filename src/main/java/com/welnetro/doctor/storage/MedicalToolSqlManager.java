/*
 * Keeps a local copy of medical tool entries in the medical_tool table, keyed by each tool's id.
 * Writers insert, update and delete single MedicalTool objects, and a list insert counts its
 * successes. isExist, query and queryAll read rows back and rebuild MedicalTool objects from ten
 * columns in constructor order. queryUpdateTime reports the greatest stored updateTime. One
 * synchronized, lazily created instance supplies the database, and reset() releases it.
 */
package com.welnetro.doctor.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnetro.doctor.ui.toolkit.medicaltools.bean.MedicalTool;

import java.util.ArrayList;
import java.util.List;

public class MedicalToolSqlManager extends AbstractSQLManager {
	private static MedicalToolSqlManager mInstance;

	private synchronized static MedicalToolSqlManager getInstance() {
		if (mInstance == null) {
			mInstance = new MedicalToolSqlManager();
		}
		return mInstance;
	}

	public static long insert(MedicalTool medicalTool) {
		return medicalTool == null ? -1 : getInstance().sqliteDB()
				.insert("medical_tool", null,
						medicalTool.buildContentValues());
	}
	/**
	 * Returns how many items were stored: null items and failed inserts both give -1 and are not
	 * counted, and a null list gives 0.
	 */
	public static int insert(List<MedicalTool> medicalTools) {
		if(medicalTools == null)
			return 0;
		int insertActualCount = 0;
		for(int i = 0, size = medicalTools.size(); i < size; i++){
			if(insert(medicalTools.get(i)) != -1)
				insertActualCount++;
		}
		return insertActualCount;
	}
	public static long delete(MedicalTool medicalTool){
		// Deletes by the tool's id only; the result is the number of removed rows, or -1 for a
		// null argument.
		return medicalTool == null ? -1 : getInstance().sqliteDB().delete("medical_tool", "id=?", new String[]{String.valueOf(medicalTool.getId())});
	}
	public static long update(MedicalTool medicalTool){
		// Overwrites the row with the same id using all of the bean's ContentValues; 0 means no
		// row had that id.
		return medicalTool == null ? -1 : getInstance().sqliteDB().update("medical_tool", medicalTool.buildContentValues(), "id=?", new String[]{String.valueOf(medicalTool.getId())});
	}
	/**
	 * Reads every id in the table into a list and then checks the tool's id against it, so the
	 * cost grows with table size; a null tool gives false.
	 */
	public static boolean isExist(MedicalTool medicalTool){
		boolean exist = false;
		if(medicalTool != null){
			List<Integer> ids = new ArrayList<Integer>();
			SQLiteDatabase sql = getInstance().sqliteDB();
			String queryStatement = "select id from medical_tool";
			Cursor cursor = sql.rawQuery(queryStatement, null);
			if(cursor != null && cursor.moveToFirst()){
				int id;
				do{
					id = cursor.getInt(cursor.getColumnIndex("id"));
					ids.add(id);
				}while(cursor.moveToNext());
			}
			if(cursor != null)
				cursor.close();
			exist = ids.contains(medicalTool.getId());		
		}
		return exist;
	}
	@SuppressWarnings("unused")
	private static int deleteAll(SQLiteDatabase sql){
		// A null database argument falls back to the shared instance's database.
		return (sql == null ? getInstance().sqliteDB() : sql).delete("medical_tool", null, null);
	}
	public static String queryUpdateTime(){
		String updateTime = null;
		SQLiteDatabase sql = getInstance().sqliteDB();
		// Sorted descending, the first row holds the greatest updateTime as SQLite compares the
		// stored values; null is returned when the table is empty.
		String queryStatement = "select updateTime from medical_tool order by updateTime DESC";
		Cursor cursor = sql.rawQuery(queryStatement, null);
		if(cursor != null && cursor.moveToFirst())
			updateTime = cursor.getString(cursor.getColumnIndex("updateTime"));				
		if(cursor != null)
			cursor.close();
		return updateTime;
	}
	public static List<MedicalTool> queryAll(String order){
		List<MedicalTool> medicalTools = new ArrayList<MedicalTool>();
		SQLiteDatabase sql = getInstance().sqliteDB();
		// order is placed directly into ORDER BY, so it must be a column name such as
		// orderNumUser; desc is always appended.
		String queryStatement = "select * from medical_tool order by " + order + " desc";
		Cursor cursor = sql.rawQuery(queryStatement, null);
		if(cursor != null && cursor.moveToFirst()){
			int id;
			String name;
			String icon;
			String description;
			String url;
			int orderNumServer;
			int orderNumUser;
			String remark;
			String updateTime;
			int deleteFlag;
			do{
				id = cursor.getInt(cursor.getColumnIndex("id"));
				name = cursor.getString(cursor.getColumnIndex("name"));
				icon = cursor.getString(cursor.getColumnIndex("icon"));
				description = cursor.getString(cursor.getColumnIndex("description"));
				url = cursor.getString(cursor.getColumnIndex("url"));
				orderNumServer = cursor.getInt(cursor.getColumnIndex("orderNumServer"));
				orderNumUser = cursor.getInt(cursor.getColumnIndex("orderNumUser"));
				remark = cursor.getString(cursor.getColumnIndex("remark"));
				updateTime = cursor.getString(cursor.getColumnIndex("updateTime"));
				deleteFlag = cursor.getInt(cursor.getColumnIndex("deleteFlag"));
				// Argument order must match the MedicalTool constructor: id, name, icon,
				// description, url, orderNumServer, orderNumUser, remark, updateTime, deleteFlag.
				medicalTools.add(new MedicalTool(id, name, icon, description, url, orderNumServer, orderNumUser, remark, updateTime, deleteFlag));
			}while(cursor.moveToNext());
		}
		if(cursor != null)
			cursor.close();
		return medicalTools;
	}
	public static MedicalTool query(int idForQuery){
		MedicalTool mt = null;
		SQLiteDatabase sql = getInstance().sqliteDB();
		// idForQuery is an int, so the concatenation yields a plain numeric literal.
		String queryStatement = "select * from medical_tool where id=" + idForQuery;
		Cursor cursor = sql.rawQuery(queryStatement, null);
		// Only the first row is read; null is returned when no tool has this id.
		if(cursor != null && cursor.moveToFirst()){
			int id = cursor.getInt(cursor.getColumnIndex("id"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String icon = cursor.getString(cursor.getColumnIndex("icon"));
			String description = cursor.getString(cursor.getColumnIndex("description"));
			String url = cursor.getString(cursor.getColumnIndex("url"));
			int orderNumServer = cursor.getInt(cursor.getColumnIndex("orderNumServer"));
			int orderNumUser = cursor.getInt(cursor.getColumnIndex("orderNumUser"));
			String remark = cursor.getString(cursor.getColumnIndex("remark"));
			String updateTime = cursor.getString(cursor.getColumnIndex("updateTime"));
			int deleteFlag = cursor.getInt(cursor.getColumnIndex("deleteFlag"));
			mt = new MedicalTool(id, name, icon, description, url, orderNumServer, orderNumUser, remark, updateTime, deleteFlag);
		}
		if(cursor != null)
			cursor.close();
		return mt;	
	}
	public static void reset() {
		getInstance().release();
		mInstance = null;
	}
}
