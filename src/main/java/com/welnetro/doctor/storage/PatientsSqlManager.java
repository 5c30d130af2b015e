/*
 * Writes to the patients table through a lazily created shared instance. delAllData empties the
 * table, and updateShedule rewrites the date and content of the rows for one reminder id and marks
 * them confirmed. reset releases the database and drops the instance so the next call reopens it.
 */
package com.welnetro.doctor.storage;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.welnetro.doctor.common.utils.LogUtil;

/**
 * 病人信息
 */
public class PatientsSqlManager extends AbstractSQLManager {

	private static PatientsSqlManager mInstance = null;

	/**
	 * Synchronized lazy creation; the same instance is returned until reset clears it.
	 */
	private static synchronized PatientsSqlManager getInstance() {
		if (mInstance == null) {
			mInstance = new PatientsSqlManager();
		}
		return mInstance;
	}
	
	
    /**
     * 删除底表所有数据
     * @param db
     * @return
     */
    public static int delAllData(SQLiteDatabase db  ){
        // Uses the caller's database when one is passed, so the delete runs on the connection the
        // caller already holds; otherwise falls back to this manager's own. A null where clause
        // deletes every row, and the return is the number removed.
        if(db == null) db = getInstance().sqliteDB();
        
        return db.delete("patients", null, null);
    }
    
	
    
	/**
	 * 更新随访
	 * @param keyID
	 * @param date
	 * @param content
	 * @param confim
	 * @return
	 */
	public static long updateShedule(int keyID, String date ,String content ,int confim){
		ContentValues values = new ContentValues();
		values.put("date", date);	
		values.put("content",content);
		values.put("confirm",1);//已经确认了
		
		LogUtil.d("obersver", "update schedule");
		SQLiteDatabase sdb = PatientsSqlManager.getInstance().sqliteDB();	
		// Rows are matched on remindId, so every row sharing that id is updated; the result is the
		// number of rows changed.
		return sdb.update("patients", values, "remindId=?", new String[] { String.valueOf(keyID) });
	
    }

    /**
     * 重置方法，释放当前数据库并清空单例
     */
    public static void reset() {
        // A manager is created here if none exists, then released and cleared so the next call
        // opens a new one.
        getInstance().release();
        mInstance = null;
    }
}
