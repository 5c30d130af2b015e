/*
 * Keeps the im_thread table, which holds one row per chat session with its latest message, unread
 * count and the doctor it belongs to. insertSessionRecord creates a row from an ECMessage,
 * querySessionIdForBySessionId finds its ID, updateSessionRecord copies the newest message into
 * it, and setChattingSessionRead zeroes its unread count. The list queries join these rows with
 * contacts_patients and groups_new to get a display name and flags. Several statements filter on
 * UserManager.getSaveID(), the logged-in doctor's id. A lazily built singleton supplies the
 * database, and reset releases it so the next call builds a new one.
 */
package com.welnetro.doctor.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.welnetro.doctor.common.utils.LogUtil;
import com.welnetro.doctor.ui.chatting.IMChattingHelper;
import com.welnetro.doctor.ui.user.UserManager;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

public class ConversationSqlManager extends AbstractSQLManager {
    /**
     * Created on first use by getInstance and set back to null by reset.
     */
    private static ConversationSqlManager instance;

    /**
     * Synchronized so that two first calls at the same moment still create a single manager.
     */
    public static synchronized ConversationSqlManager getInstance() {
        if (instance == null) {
            instance = new ConversationSqlManager();
        }
        return instance;
    }

    /**
     * A null argument falls back to the singleton's database. With no where clause, rows of every
     * doctor are removed, and the result is what SQLiteDatabase.delete returns.
     */
    public static int deleteAll(SQLiteDatabase sql) {
        if (sql == null) {
            sql = getInstance().sqliteDB();
        }
        return sql.delete("im_thread", null, null);
    }

    /** The mass assistant's thread (no contact or group row), named 群发助手: its arguments are massAssistantArgs. */
    private static final String MASS_ASSISTANT_THREAD = "union select unreadCount, type, sendStatus, dateTime, sessionId, text, ?, null, 0"
            + " from im_thread where sessionId = ? and doctorId = ?";

    /**
     * The three values fill the three placeholders of MASS_ASSISTANT_THREAD in order: the display
     * name, the session id and the doctor id. The doctor id is read at call time, so it follows
     * the current login.
     */
    private static String[] massAssistantArgs() {
        return new String[]{"群发助手", "847582000051940qfzs", String.valueOf(UserManager.getInstance().getSaveID())};
    }

    /**
     * 查询会话联系人列表
     *
     * @param doctorid 未使用，按当前登录医生查询
     * @return 联系人列表  cursor
     */
    public static Cursor getConversationCursorNew(String doctorid) {

        Cursor cursor = null;
        String sql = "";

        try {

            // The first half of the union lists one-to-one chats, taking only contacts whose
            // groupid is null. The second half lists group chats joined on rlGroupId. Grouping the
            // union by sessionId keeps a single row per session, and the newest sessions come
            // first. The mass assistant's thread, which has neither row, is listed by its session
            // id. The doctorid argument is ignored.
            sql = "select * from (select im_thread.unreadCount,im_thread.type, im_thread.sendStatus, im_thread.dateTime, im_thread.sessionId, im_thread.text, contacts_patients.username,contacts_patients.isGroupChat,contacts_patients.headImgFlag  from im_thread,contacts_patients  where im_thread.sessionId = contacts_patients.contact_id  and contacts_patients.groupid is null and im_thread.doctorId ='" + UserManager.getInstance().getSaveID() + "' " +
                    "union select im_thread.unreadCount, im_thread.type, im_thread.sendStatus, im_thread.dateTime, im_thread.sessionId, im_thread.text, groups_new.name,groups_new.isGroupChat,groups_new.headImgFlag  from im_thread,groups_new where im_thread.sessionId = groups_new.rlGroupId  and im_thread.doctorId ='" + UserManager.getInstance().getSaveID() + "' " +
                    MASS_ASSISTANT_THREAD + ") a group  by a.sessionId order by a.dateTime desc";

            // Only the three mass-assistant placeholders are bound here, because the doctor id in
            // the other two halves is written into the SQL text. The caller owns the returned
            // cursor and must close it.
            cursor = getInstance().sqliteDB().rawQuery(sql, massAssistantArgs());

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when the query threw, so callers must check for null before use.
        return cursor;

    }
    /**
     * Builds the same list as getConversationCursorNew, but leaves out one-to-one rows whose
     * contactid equals id. The group half and the mass-assistant row are not filtered, and
     * doctorid is ignored.
     */
    public static Cursor getConversationCursorNew2(String doctorid,String id) {

        Cursor cursor = null;
        String sql = "";

        try {

            sql = "select * from (select im_thread.unreadCount,im_thread.type, im_thread.sendStatus, im_thread.dateTime, im_thread.sessionId, im_thread.text, contacts_patients.username,contacts_patients.isGroupChat,contacts_patients.headImgFlag  from im_thread,contacts_patients  where im_thread.sessionId = contacts_patients.contact_id  and contacts_patients.groupid is null" +
                    " and im_thread.doctorId ='" + UserManager.getInstance().getSaveID() + "'and im_thread.contactid !=? " +
                    "union select im_thread.unreadCount, im_thread.type, im_thread.sendStatus, im_thread.dateTime, im_thread.sessionId, im_thread.text, groups_new.name,groups_new.isGroupChat,groups_new.headImgFlag  from im_thread,groups_new where im_thread.sessionId = groups_new.rlGroupId  and im_thread.doctorId ='" + UserManager.getInstance().getSaveID() + "' " +
                    MASS_ASSISTANT_THREAD + ") a group  by a.sessionId order by a.dateTime desc";
            String[] mass = massAssistantArgs();
            // Placeholder order decides the array order: the contactid placeholder comes first in
            // the SQL, then the three from MASS_ASSISTANT_THREAD. Putting id anywhere else would
            // bind it to the wrong column.
            cursor = getInstance().sqliteDB().rawQuery(sql, new String[]{String.valueOf(id), mass[0], mass[1], mass[2]});

        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;

    }

    /**
     * 根据数据库session查询对应的Id主键
     *
     * @param sessionId 会话对应Session
     * @return 数据库 ThreadtableID 主键TID
     */
    public static long querySessionIdForBySessionId(String sessionId) {
        // A null session returns 0, the same value as "no row found", so callers treat 0 as "no
        // thread yet".
        if (sessionId == null) {
            return 0;
        }
        long tid = 0L;
        String sql = "sessionId = ? and doctorId = '" + UserManager.getInstance().getSaveID()+"'";

        Cursor cursor = null;
        try {
            cursor = getInstance().sqliteDB().query("im_thread", null, sql, new String[]{sessionId}, null, null, null);
            // If several rows match, the ID of the first row the cursor returns is used.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                tid = cursor.getLong(cursor.getColumnIndexOrThrow("ID"));
            }
        } catch (SQLException e) {
            LogUtil.e(TAG + " " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return tid;
    }

    /***
     * 新增session数据库数据
     *
     * @param msg ECMesage
     * @return 数据主键Id
     */
    static long insertSessionRecord(ECMessage msg) {
        // Fails fast on a null message or a session that maps to an empty VoIP account. Database
        // errors, by contrast, are logged and reported as -1.
        if (msg == null || TextUtils.isEmpty(IMChattingHelper.getVoipAccount(msg.getSessionId()))) {
            throw new IllegalArgumentException("insert thread table im_threaderror , that Argument ECMessage:" + msg);
        }
        ContentValues values = new ContentValues();
        long tid = -1;
        try {
            values.put("sessionId", IMChattingHelper.getVoipAccount(msg.getSessionId()));
            // A message time of 0 or less is replaced by the current time in milliseconds, so the
            // thread still sorts near the top of the list ordered by dateTime desc.
            if(msg.getMsgTime()>0){
                values.put("dateTime", msg.getMsgTime());
            }else{
                values.put("dateTime", System.currentTimeMillis());
            }
            values.put("contactid", IMChattingHelper.getVoipAccount(msg.getForm()));
            values.put("doctorId", UserManager.getInstance().getSaveID());
            // This insert sets only the session, time, contact and doctor. Type, text and status
            // are left to updateSessionRecord.
            tid = getInstance().sqliteDB().insertOrThrow("im_thread", null, values);
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtil.e(TAG + " " + e.toString());
        } finally {
            values.clear();
        }
        return tid;
    }

    /**
     * 更新session数据库数据
     *
     * @param tid ThreadTable ID
     * @param msg ECMessage
     */
    public static void updateSessionRecord(long tid, ECMessage msg) {
        ContentValues values = new ContentValues();
        if(msg.getMsgTime()>0){
            values.put("dateTime", msg.getMsgTime());
        }else{
            values.put("dateTime", System.currentTimeMillis());
        }
        values.put("contactid", IMChattingHelper.getVoipAccount(msg.getForm()));

        // Type, direction and status are stored as enum ordinals, so their meaning depends on the
        // order of the constants in the SDK's enums.
        int type = msg.getType().ordinal();
        values.put("type", type);
        // Text is written only for text messages. For other types, the text column keeps whatever
        // the previous message left there.
        if (type == ECMessage.Type.TXT.ordinal()) {
            values.put("text", ((ECTextMessageBody) msg.getBody()).getMessage());
        }
        values.put("boxType", msg.getDirection().ordinal());
        values.put("sendStatus", msg.getMsgStatus().ordinal());
        getInstance().sqliteDB().update("im_thread", values, "ID=" + tid + " and doctorId='" + UserManager.getInstance().getSaveID() + "'", null);

    }


    /**
     * Reads every im_thread row and writes it back with the current doctor's id, matching on
     * sessionId and contactid. Example: a row (s1, c1) with doctorId "A" is rewritten with
     * doctorId set to the logged-in doctor. Every row sharing that pair receives the same values.
     */
    public static void queryAllData() {
        String sql = "select * from im_thread";

        Cursor cursor = null;
        try {
            cursor = getInstance().sqliteDB().rawQuery(sql, null);

            // 查询成功后指向首位
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {

                    String sessionId = cursor.getString(cursor.getColumnIndex("sessionId"));
                    int SumCount = cursor.getInt(cursor.getColumnIndex("SumCount"));
                    String contactid = cursor.getString(cursor.getColumnIndex("contactid"));
                    String text = cursor.getString(cursor.getColumnIndex("text"));
                    int unreadCount = cursor.getInt(cursor.getColumnIndex("unreadCount"));
                    int sendStatus = cursor.getInt(cursor.getColumnIndex("sendStatus"));
                    int boxType = cursor.getInt(cursor.getColumnIndex("boxType"));
                    String dateTime = cursor.getString(cursor.getColumnIndex("dateTime"));
                    int type = cursor.getInt(cursor.getColumnIndex("type"));

                    ContentValues values = new ContentValues();
                    values.put("sessionId", sessionId);
                    values.put("dateTime", dateTime);
                    values.put("contactid", contactid);
                    values.put("doctorId", UserManager.getInstance().getSaveID());
                    values.put("SumCount", SumCount);
                    values.put("text", text);
                    values.put("unreadCount", unreadCount);
                    values.put("sendStatus", sendStatus);
                    values.put("boxType", boxType);
                    values.put("type", type);
                    getInstance().sqliteDB().update("im_thread", values, "sessionId = ? and contactid = ? ", new String[]{sessionId, contactid});


                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Any failure stops the pass partway; rows already rewritten keep their new doctorId.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Counts rows, not messages: threads with unread counts 3, 0 and 2 give 2. Returns 0 when the
     * query fails.
     */
    public int qureySessionUnreadCount() {
        String[] columnsList = {"count(unreadCount)"};
        String sql = "unreadCount > 0 and doctorId = '" + UserManager.getInstance().getSaveID()+"'";

        int unreadCount = 0;
        Cursor cursor = null;
        try {
            cursor = sqliteDB().query("im_thread", columnsList, sql, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                unreadCount = cursor.getInt(cursor.getColumnIndex("count(unreadCount)"));
            }
        } catch (Exception e) {
            LogUtil.e(TAG + " " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return unreadCount;
    }


    /**
     * 获取所有会话的总未读数
     * @return 总未读数
     */

    public int qureyAllSessionUnreadCount() {
        String[] columnsList = {"sum(unreadCount)"};
        String sql =  "  doctorId = '" + UserManager.getInstance().getSaveID()+"'";

        int unreadCount = 0;
        Cursor cursor = null;
        try {
            cursor = sqliteDB().query("im_thread", columnsList, sql, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                unreadCount = cursor.getInt(cursor.getColumnIndex("sum(unreadCount)"));
            }
        } catch (Exception e) {
            LogUtil.e(TAG + " " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return unreadCount;
    }

    /**
     * 删除session数据库数据
     *
     * @param voip VoIP帐号
     */
    public static void del(String voip) {
        String sqlWhere = "sessionId =?";
        getInstance().sqliteDB().delete("im_thread", sqlWhere, new String[]{String.valueOf(voip)});
    }


    /**
     * 更新聊天窗口会话未读数量
     *
     * @param tid 数据库ID
     */
    public static long setChattingSessionRead(long tid) {
        if (tid <= 0) {
            return -1;
        }
        ContentValues values = new ContentValues();
        long count = -1;
        try {
            String sql = "ID = " + tid + " and unreadCount!=0";
            values.put("unreadCount", 0);
            count = getInstance().sqliteDB().update("im_thread", values, sql, null);
        } catch (Exception e) {
            LogUtil.e(TAG + " " + e.toString());
            e.getStackTrace();
        } finally {
            values.clear();
        }
        return count;
    }

    /**
     * Releases the database before dropping the instance, so the next static call reopens it
     * through a fresh manager.
     */
    public static void reset() {
        getInstance().release();
        instance = null;
    }
}
