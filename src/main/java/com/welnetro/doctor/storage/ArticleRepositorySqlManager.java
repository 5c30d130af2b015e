/*
 * Stores and reads article_repository rows through one lazily created manager whose database every
 * static method fetches, so callers never hold an instance. The list insert drives the single-row
 * insert and counts the rows that were accepted. queryAll rebuilds ArticleRepository objects
 * column by column, and reset releases the instance so the next call builds a fresh one.
 */
package com.welnetro.doctor.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnetro.doctor.ui.toolkit.patienteducation.bean.ArticleRepository;

import java.util.ArrayList;
import java.util.List;

/*
* 功能：扩展AbstractSQLManager并单例实现 具体实现数据的增删改查功能并提供外部调用
*/
public class ArticleRepositorySqlManager extends AbstractSQLManager {

	private static ArticleRepositorySqlManager mInstance;

	private static ArticleRepositorySqlManager getInstance() {
		if (mInstance == null) {
			mInstance = new ArticleRepositorySqlManager();
		}
		return mInstance;

	}

	/**
	 * A null bean or an id of 0 yields -1, the same value SQLiteDatabase.insert returns on
	 * failure, so the list insert counts both as unsaved.
	 */
	private static long insert(ArticleRepository articleRepository) {
		if (articleRepository == null
				|| articleRepository.getArticleRepositoryId() == 0) {
			return -1;
		}
		SQLiteDatabase db = getInstance().sqliteDB();
		return db.insert("article_repository", null,
				articleRepository.buildContentValues());
	}

	/**
	 * For three beans where one has id 0, the result is 2 if the other two inserts succeed.
	 */
	public static int insert(List<ArticleRepository> articleRepositories) {
		int saveSuccess = 0;
		int size = articleRepositories.size();
		for (int i = 0; i < size; i++) {
			long id = insert(articleRepositories.get(i));
			if (id != -1) {
				saveSuccess++;
			}
		}
		return saveSuccess;
	}

	public static int deleteAll() {
		return deleteAll(null);
	}

	private static int deleteAll(SQLiteDatabase db) {
		if (db == null) {
			db = getInstance().sqliteDB();
		}
		int id = db.delete("article_repository", null, null);
		return id;
	}

	public static List<ArticleRepository> queryAll() {
		List<ArticleRepository> repositories = new ArrayList<ArticleRepository>();
		SQLiteDatabase db = getInstance().sqliteDB();
		String queryStatement = "select * from article_repository";
		Cursor cursor = db.rawQuery(queryStatement, null);
		// On an empty table moveToFirst is false, so an empty list is returned, never null.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				int articleRepositoryId = cursor.getInt(cursor
						.getColumnIndex("articleRepositoryId"));
				String articleRepositoryName = cursor.getString(cursor
						.getColumnIndex("articleRepositoryName"));
				String updateTime = cursor.getString(cursor
						.getColumnIndex("updateTime"));
				ArticleRepository articleRepository = new ArticleRepository(
						articleRepositoryId, articleRepositoryName, updateTime);
				repositories.add(articleRepository);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return repositories;
	}

	/**
	 * If no instance exists yet, one is created just to be released.
	 */
	public static void reset() {
		getInstance().release();
		mInstance = null;
	}
}
