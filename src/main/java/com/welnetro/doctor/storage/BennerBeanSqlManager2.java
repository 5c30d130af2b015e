/*
 * Keeps per-user advertisement rows in the benner2 table as ADInfoBean2 objects through a
 * synchronized lazy singleton shared by all static methods. Rows are written in bulk or one at a
 * time. Single flags are then changed by updates keyed on equalIduserPhone, which is equalId
 * followed by the signed-in user's phone. queryAll and the page query both pass their cursor to
 * fetchAllADInfoBeans, which builds one bean per row through fetchADInfoBean, and then close it
 * themselves.
 */
package com.welnetro.doctor.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welnetro.doctor.common.modify.ADInfoBean2;
import com.welnetro.doctor.ui.user.UserManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*
* 功能：扩展AbstractSQLManager并单例实现 具体实现数据的增删改查功能并提供外部调用
*/
public class BennerBeanSqlManager2 extends AbstractSQLManager {

	private static BennerBeanSqlManager2 mInstance;

	private synchronized static BennerBeanSqlManager2 getInstance() {
		if (mInstance == null) {
			mInstance = new BennerBeanSqlManager2();
		}
		return mInstance;

	}

	private static long insert(ADInfoBean2 aDInfoBean) {
		if (aDInfoBean == null) {
			return -1;
		}
		SQLiteDatabase db = getInstance().sqliteDB();
		return db.insert("benner2", null,
				aDInfoBean.buildContentValues());
	}

	/**
	 * Public counterpart of the private single-row insert; returns the new row id, or -1 for a
	 * null bean or a failed insert.
	 */
	public static long insertone(ADInfoBean2 aDInfoBean) {
		if (aDInfoBean == null) {
			return -1;
		}
		SQLiteDatabase db = getInstance().sqliteDB();
		return db.insert("benner2", null,
				aDInfoBean.buildContentValues());
	}

	/**
	 * Sets smalladvertis to 1 for the current user's row: equalId 7 matches only the row whose
	 * equalIduserPhone is "7" followed by that phone. getUser() must return a user, or getPhone
	 * throws a NullPointerException. Returns the number of rows updated.
	 */
	public static long update(int equalId) {
		SQLiteDatabase db = getInstance().sqliteDB();
		ContentValues values = new ContentValues();
		values.put("smalladvertis", 1);
		return db.update("benner2", values, "equalIduserPhone=?",
				new String[] {
				equalId + UserManager.getInstance().getUser().getPhone() });

	}

	/**
	 * 将当前用户的小广告设为不可见
	 * 
	 * @param equalId
	 * @return
	 */
	public static long updateSmallOnly(int equalId) {
		SQLiteDatabase db = getInstance().sqliteDB();
		ContentValues values = new ContentValues();
		// smallVisible is read back with getString, so the flag is stored as the text "false".
		values.put("smallVisible", "false");
		return db.update("benner2", values, "equalIduserPhone=?",
				new String[] {
				equalId + UserManager.getInstance().getUser().getPhone() });

	}

	/**
	 * Same keying as update, but sets centeradvertis to 1.
	 */
	public static long updateCenter(int equalId) {
		SQLiteDatabase db = getInstance().sqliteDB();
		ContentValues values = new ContentValues();
		values.put("centeradvertis", 1);
		return db.update("benner2", values, "equalIduserPhone=?",
				new String[] {
				equalId + UserManager.getInstance().getUser().getPhone() });

	}

	/**
	 * Takes the already combined key, so it does not depend on the signed-in user; the caller must
	 * append the phone to equalId itself.
	 */
	public static long updatebig(String equalIduserPhone) {
		SQLiteDatabase db = getInstance().sqliteDB();
		ContentValues values = new ContentValues();
		values.put("bigadvertis", 1);
		return db.update("benner2", values, "equalIduserPhone=?",
				new String[] { equalIduserPhone });

	}

	/**
	 * Returns how many beans were stored; a null list gives 0, and a null bean or failed insert is
	 * not counted.
	 */
	public static int insert(List<ADInfoBean2> aDInfoBeans) {
		int saveSuccess = 0;
		if (aDInfoBeans == null) {
			return 0;
		}
		int size = aDInfoBeans.size();

		for (int i = 0; i < size; i++) {
			long id = insert(aDInfoBeans.get(i));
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
	 * Matches on equalId alone, so rows with that id are removed for every user phone, not just
	 * the current one.
	 */
	public static int delete(int equalId) {
		SQLiteDatabase db = getInstance().sqliteDB();
		return db.delete("benner2", "equalId" + "=?",
				new String[] { equalId + "" });

	}

	public static int deleteAll(SQLiteDatabase db) {
		if (db == null) {
			db = getInstance().sqliteDB();
		}
		int id = db.delete("benner2", null, null);
		return id;
	}

	public static List<ADInfoBean2> queryADInfoCurrentPage(int showPos) {
		SQLiteDatabase db = getInstance().sqliteDB();
		List<ADInfoBean2> aDInfoBeans;
		// Doubled single quotes make the formatter emit literal quotes around the timestamp, so
		// the text can be inlined as an SQL string literal in the btime and etime comparisons.
		SimpleDateFormat sdfTime = new SimpleDateFormat(
				"''yyyy-MM-dd HH:mm:ss''");
		String currentTime = sdfTime.format(new Date());
		// For showPos 3 this selects rows whose showPos is 3 or 0, whose visible text is 'true',
		// and whose btime and etime enclose the current time, inclusive. The time check compares
		// text, so it orders correctly only if btime and etime are stored in the same zero-padded
		// yyyy-MM-dd HH:mm:ss form.
		String queryStatement = "select * from benner2"
				+ " where " + " (" + "showPos" + "="
				+ Integer.toString(showPos) + " or "
				+ "showPos" + "= " + Integer.toString(0)
				+ ") and " + "visible" + "='true' and "
				+ "btime" + "<=" + currentTime + " and "
				+ "etime" + ">=" + currentTime;
		Log.d("time", queryStatement);
		Cursor cursor = db.rawQuery(queryStatement, null);
		aDInfoBeans = fetchAllADInfoBeans(cursor);
		if (cursor != null) {
			cursor.close();
		}
		return aDInfoBeans;
	}

	public static List<ADInfoBean2> queryAll() {
		List<ADInfoBean2> aDInfoBeans;
		SQLiteDatabase db = getInstance().sqliteDB();
		String queryStatement = "select * from benner2";
		Cursor cursor = db.rawQuery(queryStatement, null);
		aDInfoBeans = fetchAllADInfoBeans(cursor);
		if (cursor != null) {
			cursor.close();
		}
		return aDInfoBeans;
	}

	/**
	 * Leaves the cursor open for the caller to close; a null or empty cursor yields an empty list.
	 */
	private static List<ADInfoBean2> fetchAllADInfoBeans(Cursor cursor) {
		List<ADInfoBean2> aDInfoBeans = new ArrayList<ADInfoBean2>();
		if (cursor != null && cursor.moveToFirst()) {
			do {
				ADInfoBean2 aDInfoBean = fetchADInfoBean(cursor);
				aDInfoBeans.add(aDInfoBean);
			} while (cursor.moveToNext());
		}
		return aDInfoBeans;
	}

	/**
	 * Reads the row the cursor currently points at without moving it; integer columns use getInt
	 * and the rest getString, so flags such as visible and smallVisible stay as text.
	 */
	private static ADInfoBean2 fetchADInfoBean(Cursor cursor) {

		String closeState = cursor.getString(cursor
				.getColumnIndex("closeState"));
		String btime = cursor.getString(cursor
				.getColumnIndex("btime"));
		String clientType = cursor.getString(cursor
				.getColumnIndex("clientType"));
		String etime = cursor.getString(cursor
				.getColumnIndex("etime"));
		String imgPath = cursor.getString(cursor
				.getColumnIndex("imgPath"));
		String visible = cursor.getString(cursor
				.getColumnIndex("visible"));
		int showPos = cursor.getInt(cursor
				.getColumnIndex("showPos"));
		String ctime = cursor.getString(cursor
				.getColumnIndex("ctime"));
		String showType = cursor.getString(cursor
				.getColumnIndex("showType"));
		String mtime = cursor.getString(cursor
				.getColumnIndex("mtime"));
		String remark = cursor.getString(cursor
				.getColumnIndex("remark"));
		String sitePath = cursor.getString(cursor
				.getColumnIndex("sitePath"));
		String preEvalUsersCount = cursor.getString(cursor
				.getColumnIndex("preEvalUsersCount"));
		int userId = cursor.getInt(cursor
				.getColumnIndex("userId"));
		int equalId = cursor.getInt(cursor.getColumnIndex("equalId"));
		String filterType = cursor.getString(cursor
				.getColumnIndex("filterType"));
		int smalladvertis = cursor.getInt(cursor
				.getColumnIndex("smalladvertis"));
		int centeradvertis = cursor.getInt(cursor
				.getColumnIndex("centeradvertis"));
		int bigadvertis = cursor.getInt(cursor
				.getColumnIndex("bigadvertis"));
		String userPhone = cursor.getString(cursor
				.getColumnIndex("userPhone"));
		String equalIduserPhone = cursor.getString(cursor
				.getColumnIndex("equalIduserPhone"));
		String titleName = cursor.getString(cursor
				.getColumnIndex("titleName"));
		String smallVisible = cursor.getString(cursor
				.getColumnIndex("smallVisible"));
		ADInfoBean2 aDInfoBean = new ADInfoBean2();
		aDInfoBean.setBtime(btime);
		aDInfoBean.setClientType(clientType);
		aDInfoBean.setCloseState(closeState);
		aDInfoBean.setCtime(ctime);
		aDInfoBean.setEtime(etime);
		aDInfoBean.setFilterType(filterType);
		aDInfoBean.setImgPath(imgPath);
		aDInfoBean.setMtime(mtime);
		aDInfoBean.setPreEvalUsersCount(preEvalUsersCount);
		aDInfoBean.setRemark(remark);
		aDInfoBean.setShowPos(showPos);
		aDInfoBean.setShowType(showType);
		aDInfoBean.setSitePath(sitePath);
		aDInfoBean.setUserId(userId);
		aDInfoBean.setVisible(visible);
		aDInfoBean.setEqualId(equalId);
		aDInfoBean.setBigadvertis(bigadvertis);
		aDInfoBean.setCenteradvertis(centeradvertis);
		aDInfoBean.setSmalladvertis(smalladvertis);
		aDInfoBean.setUserPhone(userPhone);
		aDInfoBean.setEqualIduserPhone(equalIduserPhone);
		aDInfoBean.setTitleName(titleName);
		aDInfoBean.setSmallVisible(smallVisible);
		return aDInfoBean;
	}

	/**
	 * If no instance exists yet, one is created just to be released.
	 */
	public static void reset() {
		getInstance().release();
		mInstance = null;
	}
}
