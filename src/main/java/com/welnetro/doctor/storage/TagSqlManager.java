/*
 * Keeps patient tags per group in the patient_tag table and syncs them with the server in
 * increments. loadTags checks the network, reads the saved paging info for "tag" plus the group id
 * from TableIncrementLoadInfoSqlManager, and calls APIService.getTag. On code "000", a worker
 * thread applies the returned list (flagged entries are deleted, known ids updated, new ids
 * inserted) and saves the new paging info. If the server has not reported completion, the worker
 * posts to a main-looper handler that calls loadTags again, repeating until it does. Progress,
 * completion and failure are announced as broadcast intents.
 */
package com.welnetro.doctor.storage;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.welnetro.doctor.ECApplication;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.ui.contact.tag.bean.Tag;
import com.welnetro.doctor.ui.user.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分组sqlite管理类
 */

public class TagSqlManager extends AbstractSQLManager {

    /**
     * Null until first use and after reset.
     */
    private static TagSqlManager mInstance;

    /**
     * Public, unlike the other managers' accessors, so outside code can reach the instance
     * directly.
     */
    public static synchronized TagSqlManager getInstance() {
        if (mInstance == null) {
            mInstance = new TagSqlManager();
        }
        return mInstance;
    }

    //进行增删改查的时候发送的广播
    public static final String TAG_UPDATE = "tag_update";//tag增量更新没完成时的广播
    /**
     * Each constant is used as the action of a bare broadcast Intent, so receivers must register
     * for these exact strings.
     */
    public static final String TAG_UPDATE_FINISHED = "tag_update_finished";//tag增量更新完成时的广播
    public static final String TAG_LOAD_FAILED = "tag_load_failed";//tag网络请求失败时的广播


    /**
     * Returns the new row id, or -1 for a null tag or a failed insert.
     */
    public static long insert(Tag tag) {
        if (tag == null) {
            return -1;
        } else {
            return getInstance().sqliteDB().insert("patient_tag", null, tag.buildValues());
        }
    }

    /**
     * Matches on the tag's string id and returns the number of rows removed, or -1 for null.
     */
    public static long delete(Tag tag) {
        if (tag == null) {
            return -1;
        } else {
            return getInstance().sqliteDB().delete("patient_tag", "id=?", new String[]{tag.getId()});
        }
    }

    /**
     * Overwrites the columns from buildValues() for the row with this id. Returns the rows
     * changed, or -1 for null.
     */
    public static long update(Tag tag) {
        if (tag == null) {
            return -1;
        } else {
            return getInstance().sqliteDB().update("patient_tag", tag.buildValues(), "id=?", new String[]{tag.getId()});
        }
    }

    //根据groupId和name查询是否已经保存了该分组标签
    public static boolean isExist(String groupId, String name) {
        // True when at least one tag row has both this group id and this name. String.valueOf
        // turns a null argument into the text "null", which is then matched literally.
        SQLiteDatabase db = getInstance().sqliteDB();
        String sql = "select id from patient_tag where groupIdOfTag=? and name=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(groupId), String.valueOf(name)});
        // The early return still passes through finally, so the cursor is closed on both the true
        // and false paths. A cursor error is printed and ends as false.
        try {
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    public static boolean isExist(String id) {
        // Looks up by primary id alone, which the sync step uses to choose between update and
        // insert.
        SQLiteDatabase db = getInstance().sqliteDB();
        String sql = "select id from patient_tag where id=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(id)});
        try {
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Has no ORDER BY, so the list follows SQLite's row order. If reading fails partway, the rows
     * read so far are still returned.
     */
    public static List<Tag> queryAll(String groupId) {
        List<Tag> list = new ArrayList<>();
        SQLiteDatabase db = getInstance().sqliteDB();
        String sql = "select * from patient_tag where groupIdOfTag=?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(groupId)});
        try {
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String id = cursor.getString(cursor.getColumnIndex("id"));
                        String groupIdOfTag = cursor.getString(cursor.getColumnIndex("groupIdOfTag"));
                        String name = cursor.getString(cursor.getColumnIndex("name"));
                        int deleteFlag = cursor.getInt(cursor.getColumnIndex("deleteFlag"));
                        String mark = cursor.getString(cursor.getColumnIndex("mark"));
                        Tag tag = new Tag();
                        tag.setId(id);
                        tag.setGroupIdOfTag(groupIdOfTag);
                        tag.setName(name);
                        tag.setDeleteFlag(deleteFlag);
                        tag.setMark(mark);
                        list.add(tag);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }


    /**
     * Bound to the main looper, so each follow-up loadTags started from the worker thread runs on
     * the main thread. The message carries the group id in obj.
     */
    private static Handler handler = new Handler(ECApplication.getInstance().getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String groupId = (String) msg.obj;
            loadTags(groupId);
        }
    };

    //增量更新分组
    public static void loadTags(final String groupId) {
        // With no network, failure is broadcast at once and no request is sent.
        boolean isConnect = NetWorkUtils.checkNetWork(true);
        if (!isConnect) {
            sendBroadcastForTagSqlChanged(TAG_LOAD_FAILED);
            return;
        }
        // Null on the first sync of a group, and passed as is. Later calls send the paging info
        // saved by the previous round so the server can continue from there.
        String info = TableIncrementLoadInfoSqlManager.query(TableIncrementLoadInfoSqlManager.Keys.TAG + groupId);
        APIService.getInstance().getTag(ECApplication.getInstance(), groupId, UserManager.getInstance().getSaveID(), info, new HttpHandler() {

            @Override
            public void onEnd(String code, String message, JSONObject resultJo) {
                super.onEnd(code, message, resultJo);
                // "000" is the only code treated as success. Any other code counts as a failed
                // load.
                if ("000".equals(code)) {
                    parseDataAndUpdateSqlAndSendBroadcast(groupId, resultJo);
                } else {
                    sendBroadcastForTagSqlChanged(TAG_LOAD_FAILED);
                    ToastUtil.showMessage("数据拉取失败(" + code + ")");
                }
            }

            @Override
            public void onFailure(String code, String message) {
                super.onFailure(code, message);
                sendBroadcastForTagSqlChanged(TAG_LOAD_FAILED);
                ToastUtil.showMessage("数据拉取失败(" + code + ")");
            }

            @Override
            public void onError() {
                // This path has no code to show, so the toast omits it.
                super.onError();
                ToastUtil.showMessage("数据拉取失败");
                sendBroadcastForTagSqlChanged(TAG_LOAD_FAILED);
            }

        });
    }

    /**
     * Parsing and table writes run on a new thread, not on the thread that delivered the response.
     */
    private static void parseDataAndUpdateSqlAndSendBroadcast(final String groupId, final JSONObject resultJo) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject infoJSON = resultJo.optJSONObject("incmntInfo");//分页信息
                JSONArray tagListJSON = resultJo.optJSONArray("list");
                List<Tag> tagList = new ArrayList<>();
                // A response without "list" changes no tag rows but still saves the paging info.
                if (tagListJSON != null) {
                    int size = tagListJSON.length();
                    for (int i = 0; i < size; i++) {
                        // A malformed entry is printed and skipped, while the remaining entries
                        // are still applied.
                        try {
                            JSONObject object = tagListJSON.getJSONObject(i);
                            String tagId = object.optString("tagId");
                            String name = object.optString("tagName");
                            // A missing deleteFlag reads as 0, so the tag is kept.
                            int deleteFlag = object.optInt("deleteFlag");
                            Tag tag = new Tag();
                            tag.setId(tagId);
                            tag.setGroupIdOfTag(groupId);
                            tag.setName(name);
                            tag.setDeleteFlag(deleteFlag);
                            tagList.add(tag);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                //更新表,看是更新还是删除
                for (int i = 0, len = tagList.size(); i < len; i++) {
                    Tag tag = tagList.get(i);
                    if (tag.getDeleteFlag() == 1) {
                        delete(tag);
                    } else {
                        if (isExist(tag.getId())) {
                            update(tag);
                        } else {
                            insert(tag);
                        }
                    }
                }

                //保存最新的分页信息
                TableIncrementLoadInfoSqlManager.insert(TableIncrementLoadInfoSqlManager.Keys.TAG + groupId, infoJSON.toString());

                //增量更新是否完成
                boolean isFinish = infoJSON.optBoolean("fin");
                if (!isFinish) {
                    // Posting to the handler, instead of calling loadTags here, moves the next
                    // request back onto the main thread.
                    Message message = handler.obtainMessage();
                    message.obj = groupId;
                    handler.sendMessage(message);
                    sendBroadcastForTagSqlChanged(TAG_UPDATE);
                } else {
                    sendBroadcastForTagSqlChanged(TAG_UPDATE_FINISHED);
                }
            }
        });
        thread.start();
    }

    /**
     * Sends an action-only intent app-wide through the application context.
     */
    private static void sendBroadcastForTagSqlChanged(String whichFlag) {
        Intent intent = new Intent(whichFlag);
        ECApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * 清除掉缓存中的数据
     */
    public static void reset() {
        // Releases the instance before clearing it, so later calls create a new manager.
        getInstance().release();
        mInstance = null;
    }
}
