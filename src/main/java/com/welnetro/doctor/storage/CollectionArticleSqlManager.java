/*
 * Stores article favourites in the SQLite table collectionarticle, where a row belongs to one
 * article and one doctor. All methods are static and reach the database through a lazily created
 * singleton's sqliteDB(). Most of them take the doctor from UserManager's saved id, so results
 * follow whoever is logged in. Inserts become updates when the article already exists for that
 * doctor. The two batch methods run their loops inside one transaction, and reset drops the
 * singleton so the next call makes a new one.
 */
package com.welnetro.doctor.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnetro.doctor.common.utils.DateUtil;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.ArticleInfo;
import com.welnetro.doctor.ui.user.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:科普文章收藏管理类 <br>
 */
public class CollectionArticleSqlManager extends AbstractSQLManager {

	/** 实例对象 */
	private static CollectionArticleSqlManager sInstance;

	/**
	 * 单例
	 * 
	 * @return
	 */
	private static CollectionArticleSqlManager getInstance() {
		if (sInstance == null) {
			sInstance = new CollectionArticleSqlManager();
		}
		return sInstance;
	}

	/**
	 * Description:批量插入数据，跳过favorite为2的条目 <br>
	 * 
	 * @param articleInfos
	 *            数据对象列表
	 * @return 各条的结果
	 */
	public static ArrayList<Long> batchInsertArticleInfo(List<ArticleInfo> articleInfos) {
		// Holds the results from insertArticleInfo, so it can mix new row ids with update counts.
		ArrayList<Long> rows = new ArrayList<>();
		try {
			getInstance().sqliteDB().beginTransaction();
			long row;
			for (ArticleInfo articleInfo : articleInfos) {
				// Entries with favorite equal to 2 are never written.
				if (articleInfo.getFavorite() != 2) {
					row = insertArticleInfo(articleInfo);
					if (row != -1) {
						rows.add(row);
					}
				}
			}
			// Reached only if no exception was thrown; otherwise endTransaction rolls back every
			// write in the batch, and rows may still list entries from before the failure.
			getInstance().sqliteDB().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			getInstance().sqliteDB().endTransaction();
		}
		return rows;
	}

	/**
	 * Description:插入一条数据，已存在时更新 <br>
	 * 
	 * @param articleInfo
	 *            数据对象
	 * @return id
	 */
	public static long insertArticleInfo(ArticleInfo articleInfo) {
		long row = -1;
		if (articleInfo == null) {
			return row;
		}
		// Existence is checked on articleid and the saved doctor id, not on the doctorId stored in
		// articleInfo.
		if (isExitEcontact(articleInfo.getId())) {
			row = updatecontact(articleInfo);
		} else {
			ContentValues cv = articleInfo.buildContentValues();
			// SQLiteDatabase.insert returns -1 on failure, the same value a null articleInfo
			// gives.
			row = getInstance().sqliteDB().insert("collectionarticle", null, cv);
		}
		return row;
	}

	public static int deleteAll() {
		return deleteAll(null);
	}

	/**
	 * Removes rows for every doctor, unlike delAllArticle; a null database falls back to the
	 * singleton's.
	 */
	public static int deleteAll(SQLiteDatabase sql) {
		if (sql == null) {
			sql = getInstance().sqliteDB();
		}
		return sql.delete("collectionarticle", null, null);
	}

	/**
	 * Description:根据id查询数据是否存在数据库中 <br>
	 * 
	 * @param id
	 *            文章id
	 * @return 是否存在 true存在 false不存在
	 */
	public static boolean isExitEcontact(String id) {
		String sql = "select * from collectionarticle where articleid =? and doctorId=?";
		// A null id becomes the text "null" through String.valueOf.
		String[] args = {String.valueOf(id), String.valueOf(UserManager.getInstance().getSaveID())};
		Cursor cursor = null;
		try {
			cursor = getInstance().sqliteDB().rawQuery(sql, args);
			if (cursor != null) {
				int count = cursor.getCount();
				if (count > 0) {
					return true;
				}
			} else {
				return false;
			}

		} catch (Exception e) {
			// 查询出错
			e.printStackTrace();
			// A query error counts as not found, so insertArticleInfo then tries an insert.
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * Description:删除数据库 <br>
	 */
	public static void reset() {
		// Releases the current database, and clearing sInstance makes the next getInstance build a
		// new manager.
		getInstance().release();
		sInstance = null;
	}

	public static ArrayList<ArticleInfo> getArticleInfos(String id) {

		String sql = "";
		Cursor cursor = null;
		ArrayList<ArticleInfo> articleInfos = new ArrayList<ArticleInfo>();
		try {

			// Here id is a doctor id, and only rows with favorite equal to 1 are read.
			sql = "select * from collectionarticle where  doctorId = ? and favorite=1";

			cursor = getInstance().sqliteDB().rawQuery(sql, new String[]{String.valueOf(id)});
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					ArticleInfo articleInfo = new ArticleInfo();
					articleInfo.setDoctorId(cursor.getString(cursor.getColumnIndex("doctorId")));
					articleInfo.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite")));
					articleInfo.setId(cursor.getString(cursor.getColumnIndex("articleid")));
					articleInfo.setReadCount(cursor.getInt(cursor.getColumnIndex("readCount")));
					articleInfo.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
					articleInfo.setTime(cursor.getString(cursor.getColumnIndex("modifyDate")));
					articleInfo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					String type = cursor.getString(cursor.getColumnIndex("typeNum"));
					if (!StringUtils.isEmpty(type)) {
						// A typeNum that is not a number throws NumberFormatException, which the
						// catch below absorbs, so the list returned holds only the rows read
						// before it.
						articleInfo.setTypeNum(Integer.valueOf(type));
					}
					articleInfo.setArticlePath(cursor.getString(cursor.getColumnIndex("url")));
					articleInfo.setPublishedTime(cursor.getString(cursor.getColumnIndex("publishedTime")));
					// The preview image is mapped here but not in getArticleInfo.
					articleInfo.setIcon(cursor.getString(cursor.getColumnIndex("previewImg")));
					articleInfos.add(articleInfo);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return articleInfos;
	}

	// 当前医生所有收藏的修改时间
	public static long[] getUpdataTime() {

		String sql = "";
		Cursor cursor = null;
		// Stays null when the doctor has no rows or the query fails, so callers must check for
		// null rather than for length 0.
		long[] updataTimes = null;
		try {
			sql = "select modifyDate from collectionarticle where  doctorId = ?";

			cursor = getInstance().sqliteDB().rawQuery(sql, new String[]{String.valueOf(UserManager.getInstance().getSaveID())});
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					updataTimes = new long[cursor.getCount()];
					// The array has one slot per row in cursor order, and each slot holds the
					// result of DateUtil.getLongTime for that row's modifyDate.
					for (int i = 0; i < cursor.getCount(); i++) {
						if (cursor.moveToNext()) {

							String updataTime = cursor.getString(cursor.getColumnIndex("modifyDate"));
							long updataTimelong = DateUtil.getLongTime(updataTime);
							updataTimes[i] = updataTimelong;
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return updataTimes;
	}

	// 删除
	public static int delArticle(String id, String doctorId) {

		String sqlWhere = "articleid =? and doctorId=?";
		String[] whereArgs = {String.valueOf(id), String.valueOf(doctorId)};
		// Holds the number of rows deleted, 0 when none matched.
		int cursor = getInstance().sqliteDB().delete("collectionarticle", sqlWhere, whereArgs);

		return cursor;
	}

	// 删除
	public static int delAllArticle() {

		String sqlWhere = "doctorId=?";
		String[] whereArgs = {String.valueOf(UserManager.getInstance().getSaveID())};
		// Deletes only the saved doctor's rows.
		int cursor = getInstance().sqliteDB().delete("collectionarticle", sqlWhere, whereArgs);
		return cursor;
	}

	// 更新
	public static int updatecontact(ArticleInfo articleInfo) {

		int cursor = -1;
		if (articleInfo == null) {
			return cursor;
		}
		String whereClause = " articleid=? and  doctorId=?";
		// Matches the same articleid and doctor key that isExitEcontact checks.
		String whereArgs[] = {articleInfo.getId(), UserManager.getInstance().getSaveID()
				};
		cursor = getInstance().sqliteDB().update("collectionarticle", articleInfo.buildContentValues(), whereClause, whereArgs);
		return cursor;
	}

	/**
	 * 根据id逐条获取 有无收藏，有就是收藏状态
	 * 
	 * @param articleid
	 *            文章id
	 * @return articleInfo
	 */
	public static ArticleInfo getArticleInfo(String articleid) {

		String sql = "";
		Cursor cursor = null;
		ArticleInfo articleInfo = null;
		try {

			sql = "select * from collectionarticle where  doctorId = ? and articleid = ? and favorite=1";

			cursor = getInstance().sqliteDB().rawQuery(sql,
					new String[]{String.valueOf(UserManager.getInstance().getSaveID()), String.valueOf(articleid)});
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					// With more than one matching row the last one read wins; with none, null is
					// returned.
					while (cursor.moveToNext()) {
						articleInfo = new ArticleInfo();
						articleInfo.setDoctorId(cursor.getString(cursor.getColumnIndex("doctorId")));
						articleInfo.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite")));
						articleInfo.setId(cursor.getString(cursor.getColumnIndex("articleid")));
						articleInfo.setReadCount(cursor.getInt(cursor.getColumnIndex("readCount")));
						articleInfo.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
						articleInfo.setTime(cursor.getString(cursor.getColumnIndex("modifyDate")));
						articleInfo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
						String type = cursor.getString(cursor.getColumnIndex("typeNum"));
						if (!StringUtils.isEmpty(type)) {
							articleInfo.setTypeNum(Integer.valueOf(type));
						}
						articleInfo.setArticlePath(cursor.getString(cursor.getColumnIndex("url")));
						articleInfo.setPublishedTime(cursor.getString(cursor.getColumnIndex("publishedTime")));
					}
				} else {
					return articleInfo;
				}
			} else {
				return articleInfo;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return articleInfo;
	}

	public static ArrayList<Long> batchDelArticleInfo(List<ArticleInfo> products) {
		ArrayList<Long> rows = new ArrayList<>();
		try {
			getInstance().sqliteDB().beginTransaction();
			long row ;
			for (ArticleInfo articleInfo : products) {
				// Delete counts are never -1, so one entry is added per article, including 0 when
				// it had no row.
				row = delArticle(articleInfo.getId(), UserManager.getInstance().getSaveID());
				if (row != -1) {
					rows.add(row);
				}
			}
			getInstance().sqliteDB().setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			getInstance().sqliteDB().endTransaction();
		}
		return rows;
	}

	/**
	 * 
	 * 当前医生未收藏(favorite不为1)的条数超过10条时返回true，否则返回false
	 * 
	 * @return
	 */
	public static boolean getNumById() {

		String sql = "";
		Cursor cursor = null;
		try {
			sql = "select * from collectionarticle where favorite <>'1' and doctorId=?";

			cursor = getInstance().sqliteDB().rawQuery(sql, new String[]{String.valueOf(UserManager.getInstance().getSaveID())});
			if (cursor != null) {
				int num = cursor.getCount();
				// Example: 11 such rows give true, exactly 10 give false.
				if (num > 10) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} catch (Exception e) {// 查询出错
			e.printStackTrace();
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

}
