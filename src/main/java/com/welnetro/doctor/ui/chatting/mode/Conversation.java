/*
 * Holds one conversation list entry read from a database row. setCursor copies whichever expected
 * columns the current cursor row contains, so one class serves queries with different column sets.
 * Apart from setUsername, the fields are read-only after loading.
 */
package com.welnetro.doctor.ui.chatting.mode;

import android.database.Cursor;

/**
 * 会话列表的一项：ConversationSqlManager.getConversationCursorNew / getConversationCursorNew2
 * 的一行（im_thread 连接 contacts_patients 或 groups_new）。
 */
public class Conversation {

    /**
     * Session key of the conversation, read from the sessionId column.
     */
    private String sessionId;
    /** 联系人名字或群组名称 */
    private String username;
    /** 最后一条消息的正文 */
    private String content;
    /**
     * Time of the last message, read as a long from the dateTime column.
     */
    private long dateTime;
    private int unreadCount;
    /** 最后一条消息的类型（ECMessage.Type 的 ordinal） */
    private int msgType;
    /** 最后一条消息的发送状态（ECMessage.MessageStatus 的 ordinal） */
    private int sendStatus;
    /** "A" 工作组，其他为群聊 */
    private String isChatGroup;
    /** 群组头像刷新标识 */
    private int headImgFlag;

    public Conversation() {
    }

    /**
     * 从会话查询的当前行读取；查询里没有的列保持默认值
     */
    public void setCursor(Cursor cursor) {
        // A null cursor leaves every field unchanged. The cursor is only read at its current
        // position and is never moved or closed here.
        if (cursor == null) {
            return;
        }
        // getColumnIndex returns -1 for missing columns, so absent fields keep their prior values.
        // For example, a query with no headImgFlag column leaves headImgFlag at 0 on a new
        // instance, while a reused instance keeps its previous values.
        int index = cursor.getColumnIndex("sessionId");
        if (index != -1) sessionId = cursor.getString(index);
        index = cursor.getColumnIndex("username");
        if (index != -1) username = cursor.getString(index);
        // The text column fills content, and isGroupChat fills isChatGroup further down, so the
        // column names differ from the field names.
        index = cursor.getColumnIndex("text");
        if (index != -1) content = cursor.getString(index);
        index = cursor.getColumnIndex("dateTime");
        if (index != -1) dateTime = cursor.getLong(index);
        index = cursor.getColumnIndex("unreadCount");
        if (index != -1) unreadCount = cursor.getInt(index);
        index = cursor.getColumnIndex("type");
        if (index != -1) msgType = cursor.getInt(index);
        index = cursor.getColumnIndex("sendStatus");
        if (index != -1) sendStatus = cursor.getInt(index);
        index = cursor.getColumnIndex("isGroupChat");
        if (index != -1) isChatGroup = cursor.getString(index);
        index = cursor.getColumnIndex("headImgFlag");
        if (index != -1) headImgFlag = cursor.getInt(index);
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUsername() {
        return username;
    }

    /**
     * The only setter, so callers can replace the name loaded from the cursor.
     */
    public void setUsername(String username) {
        this.username = username;
    }

    public String getContent() {
        return content;
    }

    public long getDateTime() {
        return dateTime;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public int getMsgType() {
        return msgType;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public String getIsChatGroup() {
        return isChatGroup;
    }

    public int getHeadImgFlag() {
        return headImgFlag;
    }
}
