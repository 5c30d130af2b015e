/*
 * Stores article favourites per user in the collection_article_info table and answers questions
 * about the logged-in user's favourites. Most methods scope reads and writes by the user id that
 * UserManager returns, while getArticleInfos and delArticle take the user id as an argument.
 * Writes go through insertArticleInfo, which checks isExit and then either updates the matching
 * row or inserts a new one; the batch methods loop over these single calls. All database access
 * goes through one lazily created instance, which reset releases and clears.
 */
package com.welnetro.doctor.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welnetro.doctor.ui.toolkit.patienteducation.bean.CollectionArticleInfo;
import com.welnetro.doctor.ui.user.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Class description:我的-文章收藏
 */
public class CollectionArticleInfoSqlManager extends AbstractSQLManager {

    /**
     * Built on first use by getInstance and set back to null by reset.
     */
    private static CollectionArticleInfoSqlManager sInstance;

    private static CollectionArticleInfoSqlManager getInstance() {
        if (sInstance == null) {
            sInstance = new CollectionArticleInfoSqlManager();
        }

        return sInstance;
    }

    /**
     * 批量插入文章信息
     * 
     * @param infos :文章信息列表
     * @return :插入至数据库的rowId的集合
     */
    public static ArrayList<Long> batchInsertArticleInfo(List<CollectionArticleInfo> infos) {

        ArrayList<Long> rowIds = new ArrayList<Long>();

        // The list and its elements must be non-null, since getDeleteFlag is read before any null
        // check. Flag 2 removes the row for that article and the info's own user id, and adds
        // nothing to the result; any other flag goes through insertArticleInfo.
        for (CollectionArticleInfo info : infos) {

            if (info.getDeleteFlag() == 2) {
                delArticle(info.getArticleId(), info.getUserId());
                continue;
            }
            long rowId = insertArticleInfo(info);

            // Kept values mix new row ids from inserts with updated-row counts from updates, so
            // the list length is not a count of new rows.
            if (rowId != -1) {
                rowIds.add(rowId);
            }
        }

        return rowIds;
    }

    /**
     * 插入文章对象，已存在时更新
     * 
     * @param info :类 {CollectionArticleInfo}
     * @return :插入时为rowID，更新时为更新条数
     */
    public static long insertArticleInfo(CollectionArticleInfo info) {

        long rowId;

        if (info == null) {
            rowId = -1;

        } else if (isExit(info.getArticleId())) {

            // Both the existence check and the update match the article id with the logged-in
            // user's id, not the user id stored in info, so the result here is a count of updated
            // rows.
            rowId = update(info);
        } else {

            // Gives the new row id, or -1 when SQLite cannot insert.
            rowId = getInstance().sqliteDB().insert("collection_article_info", null, info.buildContentValues());

        }

        return rowId;
    }

    /**
     * 删除所有信息
     * 
     * @return :所删除的信息数量
     */
    public static int deleteAll() {

        return deleteAll(null);
    }

    /**
     * 删除所有信息
     * 
     * @param sql :数据库实例，为空时使用默认实例
     * @return :所删除的信息数量
     */
    public static int deleteAll(SQLiteDatabase sql) {

        sql = sql == null ? getInstance().sqliteDB() : sql;

        // A null where clause removes every row in the table, across all users, not just the
        // logged-in one.
        int count = sql.delete("collection_article_info", null, null);

        return count;
    }

    /**
     * 查询当前文章Id是否存在
     * 
     * @param articleId 文章Id
     * @return 存在true,不存在 false
     */
    public static boolean isExit(String articleId) {

        // 判断文章ID,和当前登录ID的资源是否存在
        String sql = "select * from collection_article_info where articleId =? and userId=?";
        // String.valueOf turns a null articleId into the text "null" rather than passing a null
        // argument to the query.
        String[] args = { String.valueOf(articleId), String.valueOf(UserManager.getInstance().getSaveID()) };

        Cursor cursor = null;

        try {

            // Any matching row means true. An exception is printed and treated as not found; the
            // finally block closes the cursor even on the early returns.
            cursor = getInstance().sqliteDB().rawQuery(sql, args);

            if (cursor == null) {
                return false;
            }

            int count = cursor.getCount();

            if (count > 0) {

                return true;
            }

        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Loads every favourite stored for the given user id, whoever is logged in. The cursor starts
     * before the first row, so moveToNext visits each row once. No rows or an exception gives an
     * empty list; an exception part way through keeps the rows already added.
     */
    public static ArrayList<CollectionArticleInfo> getArticleInfos(String userId) {

        ArrayList<CollectionArticleInfo> infos = new ArrayList<CollectionArticleInfo>();

        Cursor cursor = null;
        try {
            String sql = "select * from collection_article_info where  userId = ?";

            cursor = getInstance().sqliteDB().rawQuery(sql, new String[] { String.valueOf(userId) });

            if (cursor != null && cursor.getCount() > 0) {

                while (cursor.moveToNext()) {
                    CollectionArticleInfo info = new CollectionArticleInfo();

                    info.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                    info.setDeleteFlag(cursor.getInt(cursor.getColumnIndex("delete_flag")));
                    info.setArticleId(cursor.getString(cursor.getColumnIndex("articleId")));
                    info.setReadCount(cursor.getInt(cursor.getColumnIndex("readCount")));
                    info.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
                    info.setUpdateTime(cursor.getString(cursor.getColumnIndex("update_time")));
                    info.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    info.setArticleUrl(cursor.getString(cursor.getColumnIndex("articleUrl")));
                    info.setModifyDate(cursor.getString(cursor.getColumnIndex("modifyDate")));
                    info.setType(cursor.getString(cursor.getColumnIndex("type")));
                    info.setPreviewImg(cursor.getString(cursor.getColumnIndex("previewImg")));
                    infos.add(info);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return infos;

    }

    /**
     * 获取数据库中当前登录用户最大的更新时间
     */
    public static String getUpdataTime() {

        String maxTime = null;

        Cursor cursor = null;
        try {
            // max() always yields one row; when the user has no favourites its value is SQL NULL,
            // so maxTime stays null.
            String sql = "select max(update_time) as maxTime from collection_article_info where  userId = ?";

            cursor = getInstance().sqliteDB().rawQuery(sql,
                    new String[] { String.valueOf(UserManager.getInstance().getSaveID()) });

            if (cursor != null && cursor.getCount() > 0) {

                if (cursor.moveToNext()) {
                    maxTime = cursor.getString(cursor.getColumnIndex("maxTime"));
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return maxTime;

    }

    /**
     * 删除文章
     * 
     * @param articleId 文章ID
     * @param userId 当前登录ID
     * @return 删除的条数
     */
    public static int delArticle(String articleId, String userId) {

        // Deletes only the rows that match both the article id and the given user id; the return
        // is the number of rows removed, 0 when nothing matched.
        String sqlWhere = "articleId =? and userId=?";
        String[] whereArgs = { String.valueOf(articleId), String.valueOf(userId) };

        int cursor = getInstance().sqliteDB().delete("collection_article_info", sqlWhere, whereArgs);

        return cursor;
    }

    /**
     * 删除当前登录人员所有的文章数据
     * 
     * @return 删除的条数
     */
    public static int delAllArticle() {

        // Removes every favourite of the logged-in user and leaves other users' rows in place.
        String sqlWhere = "userId=?";
        String[] whereArgs = { String.valueOf(UserManager.getInstance().getSaveID()) };

        int cursor = getInstance().sqliteDB().delete("collection_article_info", sqlWhere, whereArgs);

        return cursor;
    }

    /**
     * 更新数据库信息
     * 
     * @param info
     * @return 更新的条数，info为空时为-1
     */
    public static int update(CollectionArticleInfo info) {

        int count;

        if (info == null) {
            count = -1;
        } else {

            // 更新文章收藏表
            String articlewhereCaluse = " articleId=? and  userId=?";
            // The whole row is overwritten with buildContentValues; no match for this article and
            // user returns 0.
            String[] tempStr = { info.getArticleId(), UserManager.getInstance().getSaveID() };
            count = getInstance().sqliteDB().update("collection_article_info", info.buildContentValues(),
                    articlewhereCaluse, tempStr);
        }
        return count;
    }

    /**
     * 通过文章id获取收藏信息
     * 
     * @param id 文章Id
     * @return CollectionArticleInfo 收藏信息类
     */
    public static CollectionArticleInfo getArticleInfo(String id) {
        CollectionArticleInfo info = null;

        Cursor cursor = null;
        try {

            String sql = "select * from collection_article_info where  userId = ? and articleId = ?";
            String[] args = { String.valueOf(UserManager.getInstance().getSaveID()), String.valueOf(id) };

            cursor = getInstance().sqliteDB().rawQuery(sql, args);

            // Reads only the logged-in user's row for this article; if several rows match, each
            // pass replaces info, so the last one is returned. No match or an exception returns
            // null.
            if (cursor != null && cursor.getCount() > 0) {

                while (cursor.moveToNext()) {
                    info = new CollectionArticleInfo();
                    info.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                    info.setDeleteFlag(cursor.getInt(cursor.getColumnIndex("delete_flag")));
                    info.setArticleId(cursor.getString(cursor.getColumnIndex("articleId")));
                    info.setReadCount(cursor.getInt(cursor.getColumnIndex("readCount")));
                    info.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
                    info.setUpdateTime(cursor.getString(cursor.getColumnIndex("update_time")));
                    info.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    info.setArticleUrl(cursor.getString(cursor.getColumnIndex("articleUrl")));
                    info.setModifyDate(cursor.getString(cursor.getColumnIndex("modifyDate")));
                    info.setType(cursor.getString(cursor.getColumnIndex("type")));
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return info;

    }

    /**
     * 批量删除信息
     * 
     * @param articleInfoList <CollectionArticleInfo>
     * @return 各次删除的条数
     */
    public static ArrayList<Long> batchDelArticleInfo(List<CollectionArticleInfo> articleInfoList) {

        ArrayList<Long> rowIds = new ArrayList<Long>();

        for (CollectionArticleInfo info : articleInfoList) {

            // Each delete uses the logged-in user's id, not the id stored in the info, and adds
            // its removed-row count, so an article that is not stored adds 0.
            long rowId = delArticle(info.getArticleId(), UserManager.getInstance().getSaveID());

            if (rowId != -1) {
                rowIds.add(rowId);
            }
        }

        return rowIds;

    }

    /**
     * 查询当前登录用户的收藏是否超过10条
     * 
     * @return true 超过10条，否则false
     */
    public static boolean getNumById() {
        boolean isMoreThan = false;
        Cursor cursor = null;

        String sql = "select * from collection_article_info where userId=?";

        try {
            cursor = getInstance().sqliteDB().rawQuery(sql,
                    new String[] { String.valueOf(UserManager.getInstance().getSaveID()) });

            if (cursor == null) {
                return isMoreThan;
            }

            // Compares the number of the user's rows with 10: 10 rows gives false and 11 gives
            // true. A null cursor or an exception also gives false.
            int count = cursor.getCount();

            if (count > 10) {
                // 超过10条记录
                return true;
            } else {

                // 不超过10条记录
                return isMoreThan;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isMoreThan;
    }

    /**
     * 重置
     */
    public static void reset() {
        // Releases the current instance's resources and clears the field, so the next call builds
        // a fresh one.
        getInstance().release();
        sInstance = null;
    }
}
