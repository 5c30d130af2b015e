/*
 * Stores and reads chat messages in the im_message table and conversation rows in im_thread.
 * Almost every statement is scoped to the doctor ID from UserManager.getInstance().getSaveID(), so
 * rows of several doctors share the same tables. All public entry points are static and reach the
 * database through a lazily created singleton, whose notifyChanged and observer registry tell
 * listeners that a session changed. Messages come in through insertIMessage, insertIMessage2 or
 * insertHistoryMessage, each of which first finds or creates the conversation sid via
 * ConversationSqlManager. Reads rebuild ECMessage objects from rows, mostly through
 * packageMessage, which maps stored ordinals back to the SDK enums.
 */
package com.welnetro.doctor.storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.welnetro.doctor.ECApplication;
import com.welnetro.doctor.common.utils.DemoUtils;
import com.welnetro.doctor.common.utils.FileAccessor;
import com.welnetro.doctor.common.utils.LogUtil;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.ui.chatting.IMChattingHelper;
import com.welnetro.doctor.ui.chatting.bean.UserDataMsg;
import com.welnetro.doctor.ui.chatting.jsonparsing.JSONParsing;
import com.welnetro.doctor.ui.chatting.mode.ImgInfo;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.group.bean.GroupsBean;
import com.welnetro.doctor.ui.user.UserManager;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECMessage.MessageStatus;
import com.yuntongxun.ecsdk.ECMessage.Type;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVideoMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Relies on AbstractSQLManager for sqliteDB(), notifyChanged, observer registration and release,
 * and reaches all of them only through the singleton.
 */
public class IMessageSqlManager extends AbstractSQLManager {
	/**
	 * These are the values kept in the isRead column. The insert paths store 1 directly for
	 * drafts, outbox entries and history, and setIMessageNomalThreadRead turns rows from 0 into
	 * IMESSENGER_TYPE_READ.
	 */
	static final int IMESSENGER_TYPE_READ = 1;
	public static final int IMESSENGER_TYPE_UNREAD = 0;
	// 草稿
	private static final int IMESSENGER_BOX_TYPE_DRAFT = 3;
	// 发件箱
	private static final int IMESSENGER_BOX_TYPE_OUTBOX = 4;

	/**
	 * Private, so instances come only from getInstance.
	 */
	private IMessageSqlManager() {

	}

	/**
	 * Holds the shared instance. It is null until the first getInstance call and again after
	 * reset.
	 */
	private static IMessageSqlManager instance;

	/**
	 * Synchronized lazy creation, so two threads making the first call at once get the same
	 * object. Every static method below goes through this.
	 */
	private static synchronized IMessageSqlManager getInstance() {
		if (instance == null) {
			instance = new IMessageSqlManager();
		}

		return instance;
	}

	/**
	 * 使用SID查询聊天内容消息条数
	 * 
	 * @param sid
	 *            会话ID
	 */
	public static int qureyIMCountForSession(long sid) {
		// Counts the non-draft rows of session sid for the current doctor. The count stays 0 when
		// the query throws or returns no row.
		int num = 0 ;
		String[] columnsList = { "count(*)" };
		// The doctor ID is quoted as a string literal, while sid and the draft box type are
		// inlined as numbers.
		String selection = "sid = " + sid + " and box_type != " + IMESSENGER_BOX_TYPE_DRAFT  +" and doctorId ='"+UserManager.getInstance().getSaveID() +"'";
		Cursor cursor = null;
		try {
			cursor = getInstance().sqliteDB().query("im_message", columnsList, selection, null, null,
					null, null);

			if (null != cursor && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					// The result column is named by its expression text "count(*)", which is why
					// getColumnIndex can find it by that string.
					num = cursor.getInt(cursor.getColumnIndex("count(*)"));

				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG + " "
					+ e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return num;
	}

	/**
	 * 查询聊天列表cursor
	 * 
	 * @param sid 
	 * 
	 */
	public static Cursor queryIMessageCursor(long sid, int allSize) {
		// Returns the newest allSize rows of the session in ascending createdTime order. OFFSET is
		// the session's total row count minus allSize: with 50 rows and allSize 20 the offset is
		// 30, so rows 31 to 50 come back. Drafts are not excluded here. The caller owns the
		// returned cursor and must close it.
		String sql = "SELECT * FROM im_message WHERE sid= " + sid + " "
				+ " and doctorId = '"+UserManager.getInstance().getSaveID() +"' ORDER BY createdTime ASC LIMIT "
				+ allSize
				+ " offset (SELECT count(*) FROM "
				+ "im_message WHERE sid= " + sid +" and doctorId = '"+UserManager.getInstance().getSaveID() +"' ) -" + allSize;
		return getInstance().sqliteDB().rawQuery(sql, null);
	}

	/**
	 * 插入一条消息，返回消息ID
	 * 
	 * @param msg
	 *            ECMessage
	 * @return 记录seqid
	 */
	public static long insertIMessage(ECMessage msg, int boxType) {
		long row = 0;
		try {
			// If the session ID maps to an empty VoIP account, nothing is stored and 0 is
			// returned, before any session lookup or insert.
			if(TextUtils.isEmpty(IMChattingHelper.getVoipAccount(msg.getSessionId()))){
				return 0;
			}
			String saveSessionId = IMChattingHelper.getVoipAccount(msg.getSessionId()) ;
			// sid is the conversation key written to the sid column. A value of 0 means no
			// conversation exists yet for this account.
			long sid = ConversationSqlManager.querySessionIdForBySessionId(saveSessionId);
			
			if (sid == 0) {
				// 没有查询到对应的会话
				try {
					// If this throws, sid stays 0, so the sid > 0 check below skips the insert and
					// the method returns 0.
					sid = ConversationSqlManager.insertSessionRecord(msg);
				} catch (Exception e) {
					LogUtil.e(TAG + " "
							+ e.toString());
				}
			}

			if (sid > 0) {
				// 状态保存
				int status = 0;
				// Outgoing and draft messages are stored with isRead 1.
				// setIMessageNomalThreadRead, which only touches rows with isRead 0, therefore
				// leaves them alone.
				if (boxType == IMESSENGER_BOX_TYPE_OUTBOX
						|| boxType == IMESSENGER_BOX_TYPE_DRAFT) {
					// 发件箱或草稿，设置为已读状态
					status = 1;
				}
				ContentValues values = new ContentValues();
				// Drafts use the text-only layout. The body is cast to ECTextMessageBody, so a
				// draft with any other body throws ClassCastException; that skips the SQLException
				// catch, reaches the outer catch, and the method returns 0 without notifying
				// listeners.
				if (boxType == IMESSENGER_BOX_TYPE_DRAFT) {
					try {
						values.put("sid", sid);
						values.put("sender", IMChattingHelper.getVoipAccount(msg.getForm()));
						values.put("msgid", msg.getMsgId());
						values.put("msgType", msg.getType().ordinal());
						values.put("state", msg.getMsgStatus().ordinal());
						values.put("isRead", status);	// 是否已读
						values.put("box_type", boxType);	// 箱子类型
						values.put("text", ((ECTextMessageBody) msg.getBody()).getMessage());
						values.put("userData",msg.getUserData());
						// createdTime and serverTime both receive the SDK message time, so
						// ordering by either column gives the same order for rows written here.
						values.put("createdTime", msg.getMsgTime()); 
						values.put("serverTime", msg.getMsgTime()); 
						values.put("doctorId", UserManager.getInstance().getSaveID()); 
						// insertOrThrow returns the new row ID. On SQLException the catch leaves
						// row at 0, and that is what the caller receives.
						row = getInstance().sqliteDB().insertOrThrow("im_message", null,
								values);
					} catch (SQLException e) {
						LogUtil.e(TAG + " "
								+ e.toString());
					}finally {
						values.clear();
					}
					
				} else {
					try {
						values.put("sid", sid);
						values.put("msgid", msg.getMsgId());
						values.put("state", msg.getMsgStatus().ordinal());
						values.put("isRead", status);		// 是否已读
						values.put("box_type", boxType);	// 箱子类型
						values.put("userData",msg.getUserData());
						values.put("createdTime", msg.getMsgTime());
						values.put("serverTime",msg.getMsgTime());
						values.put("sender", IMChattingHelper.getVoipAccount(msg.getForm()));
						values.put("msgType", msg.getType().ordinal());		// 消息类型 文字或图片
						values.put("doctorId", UserManager.getInstance().getSaveID());
						// putValues adds the type-specific columns: text, or localPath and url,
						// plus duration for voice.
						putValues(msg, values);
						row = getInstance().sqliteDB().insertOrThrow("im_message", null,
								values);
					} catch (SQLException e) {
						e.printStackTrace();
						LogUtil.e(TAG + " "
								+ e.toString());
					} finally {
						values.clear();
					}
					
				}
				
				// Listeners are notified whenever a conversation sid was found, even if the insert
				// itself failed.
				getInstance().notifyChanged(saveSessionId);
			}
		} catch (Exception e) {
			LogUtil.e(e.getMessage());
		}
		// Result is the inserted row ID, or 0 when the account is empty, no conversation could be
		// created, or the insert failed.
		return row;
	}
	/**
	 * Same flow as insertIMessage, except that a draft's text is built from the JSON userData
	 * rather than a text body. With user name A and group name B, the stored text is "A已加入B".
	 * Returns the new row ID or 0.
	 */
	public static long insertIMessage2(ECMessage msg, int boxType) {
		long row = 0;
		try {
			if(TextUtils.isEmpty(IMChattingHelper.getVoipAccount(msg.getSessionId()))){
				return 0;
			}
			String  sessionId = IMChattingHelper.getVoipAccount(msg.getSessionId()) ;
			long sid = ConversationSqlManager.querySessionIdForBySessionId(sessionId);
			
			if (sid == 0) {
				// 没有查询到对应的会话
				try {
					sid = ConversationSqlManager.insertSessionRecord(msg);
				} catch (Exception e) {
					LogUtil.e(TAG + " "
							+ e.toString());
				}
			}

			if (sid > 0) {
				// 状态保存
				int status = 0;
				if (boxType == IMESSENGER_BOX_TYPE_OUTBOX
						|| boxType == IMESSENGER_BOX_TYPE_DRAFT) {
					// 发件箱或草稿，设置为已读状态
					status = 1;
				}
				ContentValues values = new ContentValues();
				if (boxType == IMESSENGER_BOX_TYPE_DRAFT) {
					try {
						String userData = msg.getUserData(); 
						// If parsing gives null, getUserName throws NullPointerException. That
						// bypasses the SQLException catch, lands in the outer catch, and the
						// method returns 0.
						UserDataMsg userDataMsg = JSONParsing.jsonToUserDataMsg(userData);
						values.put("sid", sid);
						values.put("sender", IMChattingHelper.getVoipAccount(msg.getForm()));
						values.put("msgid", msg.getMsgId());
						values.put("msgType", msg.getType().ordinal());
						values.put("state", msg.getMsgStatus().ordinal());
						values.put("isRead", status);	// 是否已读
						values.put("box_type", boxType);	// 箱子类型
						values.put("text", userDataMsg.getUserName() + "已加入"  + userDataMsg.getGroupName() );
						values.put("userData",msg.getUserData());
						values.put("createdTime", msg.getMsgTime());
						values.put("serverTime", msg.getMsgTime()); 
						values.put("doctorId", UserManager.getInstance().getSaveID()); 
						row = getInstance().sqliteDB().insertOrThrow("im_message", null,
								values);
					} catch (SQLException e) {
						LogUtil.e(TAG + " "
								+ e.toString());
					} finally {
						values.clear();
					}
					
				} else {
					try {
						values.put("sid", sid);
						values.put("msgid", msg.getMsgId());
						values.put("state", msg.getMsgStatus().ordinal());
						values.put("isRead", status);	// 是否已读
						values.put("box_type", boxType);	// 箱子类型
						values.put("userData",msg.getUserData());
						values.put("createdTime", msg.getMsgTime());
						values.put("serverTime",msg.getMsgTime());
						values.put("sender", IMChattingHelper.getVoipAccount(msg.getForm()));
						values.put("msgType", msg.getType().ordinal());		// 消息类型 文字或图片
						values.put("doctorId", UserManager.getInstance().getSaveID()); 
						// Non-draft rows are built exactly as in insertIMessage.
						putValues(msg, values);
						row = getInstance().sqliteDB().insertOrThrow("im_message", null,
								values);
					} catch (SQLException e) {
						e.printStackTrace();
						LogUtil.e(TAG + " "
								+ e.toString());
					} finally {
						values.clear();
					}
					
				}
				
				getInstance().notifyChanged(sessionId);
			}
		} catch (Exception e) {
			LogUtil.e(e.getMessage());
		}
		return row;
	}
	/**
	 * 插入历史消息，返回消息ID
	 * @param historyMsgs 历史消息列表
	 * @return 批量插入后的消息seqid列表
	 */
	public static List<Long> insertHistoryMessage(List<ECMessage> historyMsgs) {
		// Returns null, not an empty list, when there is nothing to insert. Otherwise the list
		// holds one row ID per stored message, in input order.
		if (historyMsgs == null || historyMsgs.isEmpty()) {
			return null;
		}
		List<Long> imsgList = new ArrayList<Long>();
		FileAccessor.initFileAccess();
		long sid = 0;
		for (int i = 0; i < historyMsgs.size(); i++) {
			// 获取历史聊天记录
			ECMessage msg = historyMsgs.get(i);
			String sender = IMChattingHelper.getVoipAccount(msg.getSessionId());
			// A message whose session maps to an empty account is skipped and adds no row ID to
			// the result.
			if(TextUtils.isEmpty(sender)){
				continue;
			}
			String id = msg.getMsgId();
			
			// A message already stored for this doctor is skipped, so importing the same history
			// twice adds no duplicates.
			if(isExistImMessageD(id)){
				continue;
			}

			//优先删除别的医生聊天记录
			String didString = isExistImMessage(id);
			// At this point the msgid is absent for the current doctor, so a non-empty result is
			// another doctor's ID. deleteOtherDoctor then removes every message stored under that
			// doctor, not only this one.
			if(!StringUtils.isEmpty(didString)){
				deleteOtherDoctor(didString);
			}
			
			// sid is resolved once, from the first accepted message, and reused for every later
			// message. The whole list is therefore stored as a single conversation.
			if(sid == 0) {
				sid = ConversationSqlManager.querySessionIdForBySessionId(sender);
				if(sid == 0) {
					sid = ConversationSqlManager.insertSessionRecord(msg);
				}
			}

			// 状态保存
			int status = 1;

			// 内存对象
			ContentValues values = new ContentValues();
			// History is stored as read (isRead 1). box_type holds the SDK direction ordinal,
			// which getMessageDirect later maps back to a Direction.
			values.put("sid", sid);
			values.put("msgid", id);
			values.put("state", msg.getMsgStatus().ordinal());
			values.put("isRead", status); // 是否已读
			values.put("box_type", msg.getDirection().ordinal()); // 箱子类型
			values.put("userData", msg.getUserData());
			values.put("createdTime", msg.getMsgTime());
			values.put("serverTime", msg.getMsgTime());
			values.put("sender",IMChattingHelper.getVoipAccount(msg.getForm()));
		    values.put("msgType", msg.getType().ordinal()); // 消息类型 文字或图片
		    values.put("doctorId", UserManager.getInstance().getSaveID());
		    String localUrl = null;
			// 消息属性
			boolean isDownload = false;
			// Text bodies go into the text column. Every other type is cast to ECFileMessageBody.
			if (msg.getType() == Type.TXT) {
				values.put("text", ((ECTextMessageBody) msg.getBody()).getMessage());
			} else {
				ECFileMessageBody msgBody = (ECFileMessageBody) msg.getBody();
				// Despite its name, localUrl holds the remote URL. When it is empty, the row gets
				// no localPath, url or duration, and no download is started.
				localUrl = msgBody.getRemoteUrl();
				// 如果消息附件字段为空，则直接插入数据库不需要下载
				if (!TextUtils.isEmpty(localUrl)) {
					values.put("localPath", msgBody.getLocalUrl());
					values.put("url", msgBody.getRemoteUrl());
					// Only image messages set isDownload, which is passed to downloadHoMsg below.
					// Voice rows instead get a duration that DemoUtils computes from the body
					// length.
					if (msg.getType() == Type.IMAGE) {
						isDownload = true;
					} else if (msg.getType() == Type.VOICE) {
						int duration = DemoUtils
								.calculateVoiceTime(((ECVoiceMessageBody) msg
										.getBody()).getLength());
						values.put("duration", duration);
					}
				}
			}
			// No try surrounds this insert. A failure aborts the rest of the batch with
			// SQLException, and rows inserted earlier stay stored.
			long rowid = getInstance().sqliteDB().insertOrThrow("im_message", null, values);
			imsgList.add(rowid);
			
			// 下载附件更新数据库
			if (!TextUtils.isEmpty(localUrl)) {
				IMChattingHelper.getInstance().downloadHoMsg(msg, isDownload);
			}

		}

		// 最后一条历史记录呈现在会话列表上
		if (sid != 0) {
			// The session's newest stored message by createdTime becomes the conversation summary
			// through updateSessionRecord. Both return paths give the same list.
			ECMessage msg = getLastECMessage(sid);
			if (msg != null) {
				// 更新会话列表
				ConversationSqlManager.updateSessionRecord(sid, msg);
				return imsgList;
			}
		}

		return imsgList;
	}
	
	/**
	 * Rebuilds only the newest message of a session for the current doctor, or returns null when
	 * there is none. ORDER BY and LIMIT ride inside the selection string; this works because no
	 * groupBy, having, orderBy or limit is passed, so the selection ends the generated SQL.
	 */
	private static ECMessage getLastECMessage(long sid){
		String selection = "sid = '"+sid+"' and doctorId='"+UserManager.getInstance().getSaveID() +"' order by createdTime desc limit 1";
		Cursor cursor = getInstance().sqliteDB().query("im_message", null, selection, null, null, null, null);
		ECMessage msg = null ;
		if(cursor != null){
			if(cursor.moveToFirst()) {
				String sender = cursor.getString(cursor.getColumnIndexOrThrow("sender"));
				String msgID = cursor.getString(cursor
						.getColumnIndexOrThrow("msgid"));
				long createDate = cursor.getLong(cursor
						.getColumnIndexOrThrow("serverTime"));
				long recordTime = cursor.getLong(cursor
						.getColumnIndexOrThrow("createdTime"));
				String userData = cursor.getString(cursor.getColumnIndexOrThrow("userData"));
				int isRead = cursor.getInt(cursor
						.getColumnIndexOrThrow("isRead"));
				int boxType = cursor.getInt(cursor
						.getColumnIndexOrThrow("box_type"));
				int msgType = cursor.getInt(cursor
						.getColumnIndexOrThrow("msgType"));
				int status = cursor
						.getInt(cursor.getColumnIndexOrThrow("state"));
				String content ;
				// The raw msgType values 1, 2 and 4 become TXT, VOICE and IMAGE messages. Any
				// other value becomes VIDEO when it equals VIDEO's ordinal, and FILE otherwise.
				// Only text rows get content; voice, image and file bodies are left empty.
				switch (msgType) {
				case 1:
					content = cursor.getString(cursor
							.getColumnIndexOrThrow("text"));
					msg = ECMessage.createECMessage(Type.TXT) ;
					ECTextMessageBody textMessageBody = new ECTextMessageBody(content);
					msg.setBody(textMessageBody);
					break;
				case 2:
					msg = ECMessage.createECMessage(Type.VOICE) ;
					ECVoiceMessageBody voiceMessageBody = new ECVoiceMessageBody("");
					msg.setBody(voiceMessageBody);
					break;
				case 4:
					msg = ECMessage.createECMessage(Type.IMAGE) ;
					ECImageMessageBody imageMessageBody = new ECImageMessageBody();
					msg.setBody(imageMessageBody);
					break;
				default:
					msg = ECMessage.createECMessage(msgType == Type.VIDEO.ordinal() ? Type.VIDEO : Type.FILE) ;
					msg.setBody(new ECFileMessageBody());
					break;
				}
				msg.setFrom(sender);
				msg.setMsgId(msgID);
				msg.setMsgTime(createDate);
				msg.setUserData(userData);
				// A state that matches none of the four statuses leaves the new message's default
				// status in place.
				if (status == MessageStatus.SENDING.ordinal()) {
					msg.setMsgStatus(MessageStatus.SENDING);
				} else if (status == MessageStatus.RECEIVE.ordinal()) {
					msg.setMsgStatus(MessageStatus.RECEIVE);
				} else if (status == MessageStatus.SUCCESS.ordinal()) {
					msg.setMsgStatus(MessageStatus.SUCCESS);
				} else if (status == MessageStatus.FAILED.ordinal()) {
					msg.setMsgStatus(MessageStatus.FAILED);
				}
				msg.setDirection(getMessageDirect(boxType));
			}
			if(cursor != null ){
				cursor.close();
			}
		}
		return msg;
	}
	
	/**
	 * True when a row with this msgid exists for the current doctor. False when there are no rows
	 * or the cursor is null.
	 */
	private static boolean  isExistImMessageD(String msgId){
		Cursor cursor = getInstance().sqliteDB().query("im_message",
				 					null,
				 					"msgid = ? and doctorId = ?", 
				 					new String[] { msgId, UserManager.getInstance().getSaveID() }, 
				 					null, 
				 					null, 
				 					null);
		try {
			if (cursor == null) {
				return false ;
			}
			if (cursor.getCount() > 0) {
				return true ;
			} else {
				return false ;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	// 查询该消息所属医生ID（不限当前医生）
	private static String isExistImMessage(String msgId){
		// Returns the doctorId of the first row with this msgid across all doctors, or an empty
		// string when there is none.
		Cursor cursor = getInstance().sqliteDB().query("im_message",
				 					null,
				 					"msgid = ?", 
				 					new String[] { msgId }, 
				 					null, 
				 					null, 
				 					null);
		try {
			if(cursor ==null){
				return "";
			}
			if (cursor.getCount() > 0) {
				String  didString = "" ;
				if(cursor.moveToFirst()){
					didString = cursor.getString(cursor.getColumnIndex("doctorId"));
				}
				return didString ;
			} else {
				return "" ;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	/**
	 * Removes every im_message row belonging to the given doctor, across all sessions.
	 */
	private static void deleteOtherDoctor(String id){
		getInstance().sqliteDB().delete("im_message", "doctorId=?", new String[] { id });
	}

	/**
	 * 设置消息状态
	 * 
	 * @param msgId
	 *            消息ID
	 * @param status
	 *            消息状态
	 */
	public static int setIMessageSendStatus(String msgId, int status) {
		// Delegates with durations 0, so only the state column changes.
		return setIMessageSendStatus(msgId, status, 0);
	}
	
	
	/**
	 * Records a finished attachment download. localPath and userData are rewritten on this
	 * doctor's row, and for voice the duration is recomputed from the local file. Returns the
	 * number of updated rows, or -1 for a null message, an empty msgid, or any exception,
	 * including a body that fails the file cast.
	 */
	public static int updateIMessageDownload(ECMessage msg) {
		if(msg == null || TextUtils.isEmpty(msg.getMsgId())){
			return -1;
		}
		ContentValues values = new ContentValues();
		int rows = -1;
		try {
			String where = "msgid = ? and doctorId = ?";
			String[] whereArgs = new String[] { msg.getMsgId(), UserManager.getInstance().getSaveID() };
			ECFileMessageBody msgBody = (ECFileMessageBody) msg.getBody();
			values.put("localPath", msgBody.getLocalUrl());
			values.put("userData", msg.getUserData());
			if (msg.getType() == Type.VOICE) {
				int duration = DemoUtils.calculateVoiceTime(msgBody.getLocalUrl());
				values.put("duration", duration); 
			}
			rows = getInstance().sqliteDB().update("im_message", values, where, whereArgs);
		} catch (Exception e) {
			LogUtil.e(TAG + " " + e.toString());
			e.getStackTrace();
		} finally {
			if (values != null) {
				values.clear();
			}
		}
		
		return rows;
	}
	/**
	 * Because of the state != status condition, repeating a call with the same status updates
	 * nothing and returns 0. duration is written only when durations is positive.
	 */
	private static int setIMessageSendStatus(String msgId, int status,  int durations) {
		ContentValues values = new ContentValues();
		int rows = 0;
		try {
			String where = "msgid = ? and state!=" + status + " and doctorId = ?";
			values.put("state", status);
			if (durations > 0) {
				values.put("duration", durations);
			}
			
			rows = getInstance().sqliteDB().update("im_message", values, where,
					new String[] { msgId, UserManager.getInstance().getSaveID() });
		} catch (Exception e) {
			LogUtil.e(TAG + " " + e.toString());
			e.getStackTrace();
		} finally {
			if (values != null) {
				values.clear();
			}
		}
		
		return rows;
	}
	
	/**
	 * 保存多媒体变量
	 * 
	 * @param msg
	 * @param values
	 */
	private static void putValues(ECMessage msg, ContentValues values) {
		// Fills the type-specific columns. TXT gets text; everything else gets localPath and url
		// from the file body, and VOICE also gets duration from the body's getDuration rather than
		// a computed value. The body class must match the type, or the cast throws.
		if (msg.getType() == Type.TXT) {
			values.put("text", ((ECTextMessageBody) msg.getBody()).getMessage());
		} else {
			ECFileMessageBody msgBody = (ECFileMessageBody) msg.getBody();
			values.put("localPath", msgBody.getLocalUrl());
			values.put("url", msgBody.getRemoteUrl());
			if (msg.getType() == Type.VOICE) {
				values.put("duration",
						((ECVoiceMessageBody) msg.getBody()).getDuration());
			}
		}
	}


	/**
	 * 将当前医生ID写入数据库中的所有消息记录
	 */
	public static void queryAllData() {
		// Rewrites every im_message row, whichever doctor it belongs to. Each column is copied
		// back unchanged, doctorId is set to the current doctor's ID, and the row is matched by
		// its ID column. With 100 rows this issues 100 separate updates while the read cursor is
		// open.
		String sql = "select * from im_message";
		String msgid; 
		int msgType;
		int sid;
		String sender;
		int isRead;
		String text;
		int boxType;
		int state;
		String serverTime;
		String createTime;
		String url;
		String userdata;
		String localpath;
		int duration;
		Cursor cursor = null;
		try {
			cursor = getInstance().sqliteDB().rawQuery(sql, null);
			if (null != cursor && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					do {
						msgid = cursor.getString(cursor.getColumnIndex("msgid"));
						msgType = cursor.getInt(cursor.getColumnIndex("msgType"));
						sid = cursor.getInt(cursor.getColumnIndex("sid"));
						sender = cursor.getString(cursor.getColumnIndex("sender"));
						isRead = cursor.getInt(cursor.getColumnIndex("isRead"));
						text = cursor.getString(cursor.getColumnIndex("text"));
						boxType = cursor.getInt(cursor.getColumnIndex("box_type"));
						state = cursor.getInt(cursor.getColumnIndex("state"));
						serverTime = cursor.getString(cursor.getColumnIndex("serverTime"));
						createTime = cursor.getString(cursor.getColumnIndex("createdTime"));
						url = cursor.getString(cursor.getColumnIndex("url"));
						userdata = cursor.getString(cursor.getColumnIndex("userData"));
						localpath = cursor.getString(cursor.getColumnIndex("localPath"));
						duration = cursor.getInt(cursor.getColumnIndex("duration"));
						ContentValues values = new ContentValues();
						values.put("msgid", msgid);
						values.put("msgType", msgType);
						values.put("sid", sid);
						values.put("sender", sender);
						values.put("isRead", isRead);
						values.put("text", text);
						values.put("box_type", boxType);
						values.put("state", state);
						values.put("serverTime", serverTime);
						values.put("createdTime", createTime);
						values.put("userData", userdata);
						values.put("url", url);
						values.put("localPath", localpath);
						values.put("duration", duration);
						values.put("doctorId", UserManager.getInstance().getSaveID());
						getInstance().sqliteDB().update("im_message", values, "ID= ? ",
								new String[] { cursor.getString(cursor.getColumnIndex("ID")) });
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			// A failure is only printed. Rows updated before it keep the new doctorId.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * 查询sid后保存的聊天记录
	 * @param sid 查询sid
	 * @param lasttime 起始时间
	 * @return 保存的聊天数据
	 */
	public static ArrayList<ECMessage> queryIMessageListAfter(long sid, String lasttime) {
		// Returns this doctor's non-draft messages of session sid that are newer than lasttime, or
		// all of them when lasttime is null, empty or "0". Returns null when nothing matches. If a
		// later step throws, whatever was collected so far is returned.
		ArrayList<ECMessage> iMessages = null;
		String sender;
		String msgID = "";
		Cursor cursor = null;
		StringBuffer sb = new StringBuffer();
		ECMessage msg = null;
		try {
			// The filter compares serverTime. For example, lasttime "1700" with sid 5 yields
			// "serverTime > 1700 and sid = 5 and ...".
			if (lasttime != null && !lasttime.equals("") && !lasttime.equals("0")) {
				sb.append("serverTime").append(" > ").append(lasttime);
			} else {
				sb.append("1=1");
			}

			sb.append(" and sid").append(" = ").append(sid);
			sb.append(" and  box_type != " + IMESSENGER_BOX_TYPE_DRAFT);
			sb.append(" and doctorId =" + UserManager.getInstance().getSaveID() );

			cursor = getInstance().sqliteDB().query(false, "im_message", null, sb.toString(), null,
					null, null, "createdTime asc", null);

			if (null != cursor) {
				if (cursor.getCount() == 0) {
					return null;
				}

				iMessages = new ArrayList<ECMessage>();
				// Rows arrive in ascending createdTime, and each is inserted at index 0, so the
				// returned list runs newest first.
				while (cursor.moveToNext()) {
					long rowid = cursor.getLong(cursor.getColumnIndex("ID"));
					sender = cursor.getString(cursor.getColumnIndexOrThrow("sender"));
					msgID = cursor.getString(cursor.getColumnIndexOrThrow("msgid"));
					long sessionId = cursor.getLong(cursor.getColumnIndexOrThrow("sid"));
					long createDate = cursor.getLong(cursor.getColumnIndexOrThrow("serverTime"));
					long recordTime = cursor.getLong(cursor.getColumnIndexOrThrow("createdTime"));
					String userData = cursor.getString(cursor.getColumnIndexOrThrow("userData"));
					int isRead = cursor.getInt(cursor.getColumnIndexOrThrow("isRead"));
					int boxType = cursor.getInt(cursor.getColumnIndexOrThrow("box_type"));
					int msgType = cursor.getInt(cursor.getColumnIndexOrThrow("msgType"));
					int status = cursor.getInt(cursor.getColumnIndexOrThrow("state"));

					// packageMessage returns null for types it cannot rebuild, and those rows are
					// skipped.
					msg = packageMessage(cursor);
					if (msg == null) {
						continue;
					}
					// Text rows are replaced by a new TXT message with a fresh body. The common
					// fields set below are then applied to whichever object remains.
					if (msgType == ECMessage.Type.TXT.ordinal()) {
						String content = cursor.getString(cursor.getColumnIndexOrThrow("text"));

						msg = ECMessage.createECMessage(ECMessage.Type.TXT);

						ECTextMessageBody textMB = new ECTextMessageBody(content);
						msg.setBody(textMB);
					}
					
					
					msg.setId(rowid);
					msg.setFrom(sender);
					msg.setMsgId(msgID);
					msg.setMsgTime(createDate);
					msg.setUserData(userData);
					msg.setDirection(getMessageDirect(boxType));
					iMessages.add(0, msg);
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG + " " + e.toString());
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		
		return iMessages;
	}
	/**
	 * 查询sid聊天记录
	 * @param sessionId 查询sid
	 * @param num		查询记录条数
	 * @param sTime		起始时间
	 * @return 保存的聊天数据
	 */
	public static ArrayList<ECMessage> queryIMessageList(long sessionId, int num, String sTime) {
		// Pages backwards through a session. It takes the num newest non-draft rows older than
		// sTime (or the newest overall when sTime is null, empty or "0") and reverses them so the
		// list is oldest first. For example, num 20 with sTime equal to the earliest loaded
		// serverTime fetches the 20 messages just before it. Returns null when nothing matches.
		ArrayList<ECMessage> iMessages = null;
		
		String sender;
		String msgID = "";
		Cursor cursor = null;
		StringBuffer sb = new StringBuffer();
		ECMessage msg = null;
		try {
			if (sTime != null && !sTime.equals("") && !sTime.equals("0")) {
				sb.append("serverTime").append(" < ").append(sTime);
			} else {
				sb.append("1=1");
			}

			sb.append(" and sid").append(" = ").append(sessionId);
			sb.append(" and  box_type != " + ECMessage.Direction.DRAFT.ordinal());
			sb.append(" and doctorId =" + UserManager.getInstance().getSaveID());

			// num is passed as the LIMIT text. Combined with createdTime desc, this keeps the
			// newest num rows that match.
			cursor = getInstance().sqliteDB().query(false, "im_message", null, sb.toString(), null,
					null, null, "createdTime desc", num + "");

			if (null != cursor) {
				if (cursor.getCount() == 0) {
					return null;
				}

				iMessages = new ArrayList<ECMessage>();
				while (cursor.moveToNext()) {
					long rowid = cursor.getLong(cursor.getColumnIndex("ID"));
					sender = cursor.getString(cursor.getColumnIndexOrThrow("sender"));
					msgID = cursor.getString(cursor.getColumnIndexOrThrow("msgid"));
					long createDate = cursor.getLong(cursor.getColumnIndexOrThrow("serverTime"));
					String userData = cursor.getString(cursor.getColumnIndexOrThrow("userData"));
					int isRead = cursor.getInt(cursor.getColumnIndexOrThrow("isRead"));
					int boxType = cursor.getInt(cursor.getColumnIndexOrThrow("box_type"));
					int msgType = cursor.getInt(cursor.getColumnIndexOrThrow("msgType"));
					int status = cursor.getInt(cursor.getColumnIndexOrThrow("state"));

					msg = ECMessage.createECMessage(ECMessage.Type.NONE) ;
					
					if (msgType == ECMessage.Type.TXT.ordinal()) {
						String content = cursor.getString(cursor.getColumnIndexOrThrow("text"));

						msg.setType(ECMessage.Type.TXT);

						ECTextMessageBody textMB = new ECTextMessageBody(content);
						msg.setBody(textMB);
					} else {
						String url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
						String localFile = cursor.getString(cursor.getColumnIndexOrThrow("localPath"));

						if (msgType == ECMessage.Type.VOICE.ordinal()) {
							msg.setType(ECMessage.Type.VOICE);
							int duration = cursor.getInt(cursor.getColumnIndexOrThrow("duration"));
							
							ECVoiceMessageBody voiceMB = new ECVoiceMessageBody(
									new File(localFile), 0);
							voiceMB.setRemoteUrl(url);
							msg.setBody(voiceMB);
							voiceMB.setDuration(duration);
						} else if (msgType == ECMessage.Type.IMAGE.ordinal()
								|| msgType == ECMessage.Type.FILE.ordinal()) {
							if (msgType == ECMessage.Type.FILE.ordinal()) {
								msg.setType(ECMessage.Type.FILE);
							} else {
								msg.setType(ECMessage.Type.IMAGE);
							}
							ECFileMessageBody fileBody = new ECFileMessageBody();
							fileBody.setLocalUrl(localFile);
							fileBody.setRemoteUrl(url);
							fileBody.setFileName(DemoUtils.getFileNameFormUserdata(userData));
							
							msg.setBody(fileBody);
						} else {
							// Any other type, video included, is left out of this list.
							continue;
						}
					}

					msg.setId(rowid);
					msg.setFrom(sender);
					msg.setMsgId(msgID);
					msg.setMsgTime(createDate);
					msg.setUserData(userData);
					if (status == MessageStatus.SENDING.ordinal()) {
						msg.setMsgStatus(MessageStatus.SENDING);
					} else if (status == MessageStatus.RECEIVE.ordinal()) {
						msg.setMsgStatus(MessageStatus.RECEIVE);
					} else if (status == MessageStatus.SUCCESS.ordinal()) {
						msg.setMsgStatus(MessageStatus.SUCCESS);
					} else if (status == MessageStatus.FAILED.ordinal()) {
						msg.setMsgStatus(MessageStatus.FAILED);
					}

					msg.setDirection(getMessageDirect(boxType));
					
					// Inserting at index 0 turns the descending query order into ascending order.
					iMessages.add(0, msg);
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG + " " + e.toString());
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		
		return iMessages;
	}

	/**
	 * Maps a stored box_type back to a direction. The ordinals of SEND and RECEIVE map to those
	 * values; every other number maps to DRAFT.
	 */
	private static ECMessage.Direction getMessageDirect(int direct) {
		return (direct == ECMessage.Direction.SEND.ordinal()) ? ECMessage.Direction.SEND
				: (direct == ECMessage.Direction.RECEIVE.ordinal()) ? ECMessage.Direction.RECEIVE
						: ECMessage.Direction.DRAFT;
	}

	/**
	 * <p>
	 * Title: getTotalCount
	 * </p>
	 * <p>
	 * Description: 获取数据库中聊天记录的总条数
	 * </p>
	 * 
	 * @param sid
	 *            会话的sid
	 * @return 聊天记录的总数
	 */
	public static int getTotalCount(long sid) {
		// Counts every row of the session for this doctor, drafts included, so the result can
		// differ from qureyIMCountForSession. Any exception yields 0.
		String sql = "SELECT" + " COUNT(*) FROM im_message WHERE" + " sid=" + sid 
				+ " and doctorId = '" + UserManager.getInstance().getSaveID() + "'";
		int number = 0;
		Cursor cursor = null;
		try {
			cursor = getInstance().sqliteDB().rawQuery(sql, null);
			if (null != cursor && cursor.moveToLast()) {
				number = cursor.getInt(0);
			}

		} catch (Exception e) {
			return 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return number;
	}
	
	/**
	 * <p>Title: getNullCursor</p>
	 * <p>Description: 获取一个空数据cursor</p>
	 * @return Cursor
	 */
	public static Cursor getNullCursor(){
		// Queries rows whose msgid is "-1". The cursor has im_message's columns and, as long as no
		// message uses that ID, no rows.
		return getInstance().sqliteDB().query("im_message", null, "msgid" + "=?", new String[] {"-1"}, null, null,
				null);
	}
	
	/**
	 * <p>
	 * Title: getCursor
	 * </p>
	 * 
	 * @param sid
	 *            会话的sid
	 * @param allSize
	 *            需要查询的总数量
	 * @return 查询后的游标
	 */
	public static Cursor getCursor(long sid, int allSize) {
		// Same window as queryIMessageCursor (the last allSize rows, oldest first) but ordered by
		// serverTime, and the SQL is logged before it runs. The caller must close the cursor.
		String sql = "SELECT * FROM im_message WHERE sid= " + sid + " "
				+ " and doctorId = '"+UserManager.getInstance().getSaveID() +"' ORDER BY serverTime ASC LIMIT " + allSize
				+ " offset (SELECT count(*) FROM " + "im_message WHERE sid= " + sid + " and doctorId = '"+UserManager.getInstance().getSaveID() +"' ) -" + allSize;
		LogUtil.d(TAG, "getCursor sid:" + sid + " limit:" + allSize + " ["
				+ sql + "]");
		return getInstance().sqliteDB().rawQuery(sql, null);
	}
	
	/**
	 * 将该普通聊天会话中的消息，标志为已读(用于未读数量统计)
	 * @param sessionid 会话ID
	 */
	public static  int setIMessageNomalThreadRead(long sessionid){
		ContentValues values = new ContentValues();
		int result = 0;
		try {
				// Only unread rows of this session and doctor are touched, so the returned count
				// is the number of messages newly marked read. It is 0 when there were none or
				// when the update fails.
				String where = "sid = " + sessionid+" and isRead = 0" + " and doctorId = '"+UserManager.getInstance().getSaveID() +"'";
				values.put("isRead", IMESSENGER_TYPE_READ);
				result = getInstance().sqliteDB().update("im_message", values, where, null);
		} catch (Exception e) {
			LogUtil.e(TAG + " " + e.toString());
			e.getStackTrace();
		} finally {
			if (values != null) {
				values.clear();
			}
		}
		LogUtil.d(TAG, " setIMessageNomalThreadRead rows :" +result);
		return result;
	}
	
	/**
	 * <p>Title: qureyAllSessionUnreadCount</p>
	 * <p>Description: 查询私信聊天未读条数  </p>
	 * @return 未读条数
	 */
	public static int qureyAllSessionUnreadCount(){
		// Sums unreadCount over this doctor's im_thread rows, excluding the session whose ID
		// equals the literal in the selection. Before summing, if the "launcher" preference
		// loginSuccessfulRequestNewWork is false (it defaults to true), conversations with no
		// matching group or contact are deleted first, so they no longer count.
		int ret = 0;
		String[] columnsList = new String[] { "sum(unreadCount)"};
		String selection = " sessionId <> 'ec_group@yuntongxun.com' "+" and doctorId = '"+UserManager.getInstance().getSaveID() +"'";
		
		SharedPreferences s = ECApplication.getInstance().getSharedPreferences("launcher", Context.MODE_PRIVATE);
		boolean loginSuccessfulRequestNewWork = s.getBoolean("loginSuccessfulRequestNewWork", true);
		if(!loginSuccessfulRequestNewWork){
			List<String> sessiond= getSessiond();
		    if(!sessiond.isEmpty()){
		    	for(int i=0;i<sessiond.size();i++){
		    		String session = sessiond.get(i);
		    		// IDs starting with "g" are checked against GroupSqlManagerNew. All others are
		    		// checked against ContactsPatientsSqlManager, and one fixed ID is always kept.
		    		if(session.startsWith("g")){//群组
		    			boolean isExist = GroupSqlManagerNew.isEixtGroup(session);
		    			if(!isExist){
		    				IMessageSqlManager.delSessiond(session);
		    			}
		    		}else{//联系人 
		    			//通过sessionId 在自己的通讯录检索  null 不存在  非null 存在
		    			ECContacts contact = ContactsPatientsSqlManager.getContact(session);
		    			if(contact == null && !"847582000051940qfzs".equals(session)){//群发助手的会话没有联系人
		    				IMessageSqlManager.delSessiond(session);
		    			}
		    		}
		    	}
		    }
		}
		Cursor cursor = null;
		try {
			cursor = getInstance().sqliteDB().query("im_thread", columnsList, selection, null,
					null, null, null);

			if (null != cursor && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					// The sum is read back by its expression text, which is the name of the result
					// column.
					ret = cursor.getInt(cursor.getColumnIndex("sum(unreadCount)"));

				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG + " "
					+ e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// 0 when the query fails or returns no row.
		return ret;
	}
	
	// 不判断登录状态，先删除无对应群组或联系人的会话，再统计未读数
	public static int qureyAllSessionUnreadCountTwo(){
		int ret = 0;
		String[] columnsList = new String[] { "sum(unreadCount)"};
		String selection = " sessionId <> 'ec_group@yuntongxun.com' "+" and doctorId = '"+UserManager.getInstance().getSaveID() +"'";
		
		List<String> sessiond= getSessiond();
	    if(!sessiond.isEmpty()){
	    	for(int i=0;i<sessiond.size();i++){
	    		String session = sessiond.get(i);
	    		// Same pruning rule as qureyAllSessionUnreadCount: "g" IDs need an existing group,
	    		// and all others need a contact unless they are the one fixed ID.
	    		if(session.startsWith("g")){//群组
	    			boolean isExist = GroupSqlManagerNew.isEixtGroup(session);
	    			if(!isExist){
	    				IMessageSqlManager.delSessiond(session);
	    			}
	
	    		}else{//联系人 
	    			//通过sessionId 在自己的通讯录检索  null 不存在  非null 存在
	    			ECContacts contact = ContactsPatientsSqlManager.getContact(session);
	    			if(contact == null && !"847582000051940qfzs".equals(session)){//群发助手的会话没有联系人
	    				IMessageSqlManager.delSessiond(session);
	    			}
	
	    		}
	    	}
	    }
		Cursor cursor = null;
		try {
			cursor = getInstance().sqliteDB().query("im_thread", columnsList, selection, null,
					null, null, null);

			if (null != cursor && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					ret = cursor.getInt(cursor.getColumnIndex("sum(unreadCount)"));

				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG + " "
					+ e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ret;
	}
	

	/**
	 * 查询当前医生的所有会话ID
	 */
	public static List<String> getSessiond(){
		// Collects the sessionId of every im_thread row for the current doctor. On an error or
		// when there are no rows, the list is empty, never null.
		List<String> sessiond = new ArrayList<String>();
		Cursor cursor = null;
		try {
			String sql = "select * from im_thread  where doctorId = '"+UserManager.getInstance().getSaveID() +"'"; 
			cursor = getInstance().sqliteDB().rawQuery(sql, null);
			if (null != cursor && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					String string = cursor.getString(cursor.getColumnIndex("sessionId"));
					sessiond.add(string);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return sessiond;
	}

	/**
	 * 删除当前医生的指定会话
	 */
	public static int delSessiond(String s) {
		// Deletes only the im_thread row; the session's im_message rows remain. Returns the number
		// of deleted rows, or -1 when the delete throws.
		int reustl = -1 ;
		try {
			String sqlWhere = " sessionId = ? and doctorId = ?"; 
			reustl = getInstance().sqliteDB().delete("im_thread", sqlWhere,
					new String[] { s, UserManager.getInstance().getSaveID() });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reustl ;
	}
	
	public static int delALLSessiond(){
		// Passes null, so the singleton's database is used.
		return delALLSessiond(null);
	}
	
		/**
		 * Deletes every im_thread row of every doctor from sdb, or from the singleton's database
		 * when sdb is null. Returns -1 on failure.
		 */
		public static int delALLSessiond(SQLiteDatabase sdb) {
			int reustl = -1 ;
			try {
				SQLiteDatabase db = sdb == null? getInstance().sqliteDB() : sdb;
				 reustl = db.delete("im_thread", null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return reustl ;
		}
		
		/**
		 * Deletes this sender's messages across all sessions and all doctors. No listeners are
		 * notified.
		 */
		public static void del(String sender) {
			String sqlWhere = "sender = ?"; 
			SQLiteDatabase db = getInstance().sqliteDB();
			db.delete("im_message", sqlWhere, new String[] { sender });
		 }
		
		
		/**
		 * Builds an ECMessage from the cursor's current row, so the caller must position the
		 * cursor first. TXT gets a text body. VOICE gets a voice body from the local file with the
		 * stored duration. IMAGE, VIDEO and FILE get an image, video or plain file body named from
		 * userData. Any other type returns null.
		 */
		public static ECMessage packageMessage( Cursor cursor) {
			long rowid = cursor.getLong(cursor.getColumnIndex("ID"));
			String sender = cursor.getString(cursor.getColumnIndexOrThrow("sender"));
			String msgID = cursor.getString(cursor.getColumnIndexOrThrow("msgid"));
			long createDate = cursor.getLong(cursor.getColumnIndexOrThrow("serverTime"));
			String userData = cursor.getString(cursor.getColumnIndexOrThrow("userData"));
			int isRead = cursor.getInt(cursor.getColumnIndexOrThrow("isRead"));
			int boxType = cursor.getInt(cursor.getColumnIndexOrThrow("box_type"));
			int msgType = cursor.getInt(cursor.getColumnIndexOrThrow("msgType"));
			int status = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
			ECMessage msg = ECMessage.createECMessage(ECMessage.Type.NONE) ;
			if (msgType == ECMessage.Type.TXT.ordinal()) {
				String content = cursor.getString(cursor.getColumnIndexOrThrow("text"));
				msg.setType(ECMessage.Type.TXT);
				ECTextMessageBody textMB = new ECTextMessageBody(content);
				msg.setBody(textMB);
			} else {
				String url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
				String localFile = cursor.getString(cursor.getColumnIndexOrThrow("localPath"));
				if (msgType == ECMessage.Type.VOICE.ordinal()) {
					msg.setType(ECMessage.Type.VOICE);
					int duration = cursor.getInt(cursor.getColumnIndexOrThrow("duration"));
					ECVoiceMessageBody voiceMB = new ECVoiceMessageBody(new File(localFile), 0);
					voiceMB.setRemoteUrl(url);
					msg.setBody(voiceMB);
					voiceMB.setDuration(duration);
				} else if (msgType == ECMessage.Type.IMAGE.ordinal()
						|| msgType == ECMessage.Type.VIDEO.ordinal()
						|| msgType == ECMessage.Type.FILE.ordinal()) {
					ECFileMessageBody fileBody = new ECFileMessageBody();
					if (msgType == ECMessage.Type.FILE.ordinal()) {
						msg.setType(ECMessage.Type.FILE);
					} else if (msgType == ECMessage.Type.IMAGE.ordinal()) {
						fileBody = new ECImageMessageBody();
						msg.setType(ECMessage.Type.IMAGE);
					} else {
						fileBody = new ECVideoMessageBody();
						msg.setType(ECMessage.Type.VIDEO);
					}
					fileBody.setLocalUrl(localFile);
					fileBody.setRemoteUrl(url);
					fileBody.setFileName(DemoUtils.getFileNameFormUserdata(userData));
					
					msg.setBody(fileBody);
				} else {
					return null;
				}
			}
			msg.setId(rowid);
			msg.setFrom(sender);
			msg.setMsgId(msgID);
			msg.setMsgTime(createDate);
			msg.setUserData(userData);
			if (status == MessageStatus.SENDING.ordinal()) {
				msg.setMsgStatus(MessageStatus.SENDING);
			} else if (status == MessageStatus.RECEIVE.ordinal() || status == 4){
				msg.setMsgStatus(MessageStatus.RECEIVE);
			} else if (status == MessageStatus.SUCCESS.ordinal()) {
				msg.setMsgStatus(MessageStatus.SUCCESS);
			} else if (status == MessageStatus.FAILED.ordinal()) {
				msg.setMsgStatus(MessageStatus.FAILED);
			}

			msg.setDirection(getMessageDirect(boxType));
			return msg ;
		}
	
		/**
		 * Returns the first row with this msgid for the current doctor, rebuilt by packageMessage.
		 * Returns null when the row is absent, its type cannot be rebuilt, or an error occurs.
		 */
		public static ECMessage getMsg(String msgId){
			ECMessage msg = null;
			String sql = "select * from im_message where msgid = ? and doctorId = ?"; 
			Cursor cursor = null;
			try {
				 cursor = getInstance().sqliteDB().rawQuery(sql,
						 new String[] { msgId, UserManager.getInstance().getSaveID() });
				 if (cursor != null && cursor.getCount() > 0) { 
					 if (cursor.moveToFirst()) {
						 msg = packageMessage(cursor);
					 }
				 }
			} catch (Exception e) {
				LogUtil.e(TAG + " " + e.toString());
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return msg ;
		}
		
		public static void delMessage(String msgid) {
			LogUtil.d(TAG, "[delMessage] msgid = "+ msgid);
			// Removes rows with this msgid for every doctor, not only the current one, and
			// notifies no listeners.
			getInstance().sqliteDB().delete("im_message", "msgid=?", new String[] { msgid });
		}
		
		
		/**
		 * Deletes a message row, then its local files. The row is looked up for the current doctor
		 * but deleted for all doctors. Text messages have no files to remove.
		 */
		public static void delSingleMsg(String msgId) {
			 ECMessage msg = getMsg(msgId);
			 if (msg != null) {
				 delMessage(msgId);
				 //删除文件操作
				 if (msg.getType() != ECMessage.Type.TXT) {
					 ArrayList<String> fileList = new ArrayList<String>();
					 ECFileMessageBody fileBody = (ECFileMessageBody) msg.getBody();
					 if (!TextUtils.isEmpty(fileBody.getLocalUrl())) {
						 
						// Thumbnail case: the image record is found by msgId and removed. The big
						// and thumbnail files are queued only when the thumbnail file exists;
						// otherwise the method returns without deleting any file.
						if (fileBody.getLocalUrl().startsWith("THUMBNAIL://")) {
							ImgInfo imgInfo = ImgInfoSqlManager.getInstance().getImgInfo(msg.getMsgId());
							if (imgInfo != null) {
								ImgInfoSqlManager.getInstance().delImgInfo(imgInfo.getMsglocalid());

								if (TextUtils.isEmpty(FileAccessor.getImagePathName()
										+ "/" + imgInfo.getThumbImgPath())) {
									return;
								}
								File file = new File(FileAccessor.getImagePathName()
										+ "/" + imgInfo.getThumbImgPath());
								if (!file.exists()) {
									return;
								}
								fileList.add(FileAccessor.getImagePathName()+"/"+imgInfo.getBigImgPath());
								fileList.add(FileAccessor.getImagePathName()+"/"+imgInfo.getThumbImgPath());
							}
						} else if(msg.getUserData() != null
								&& msg.getUserData().indexOf(
										"THUMBNAIL://") != -1) {
							String userData = msg.getUserData();
							int tindex = userData.indexOf("THUMBNAIL://");
							if (tindex == -1) {
								return;
							}
							String fileID = userData.substring(tindex
									+ "THUMBNAIL://".length());
							ImgInfo imgInfo = ImgInfoSqlManager.getInstance().getImgInfo(fileID);
							if (imgInfo != null) {
								ImgInfoSqlManager.getInstance().delImgInfo(imgInfo.getMsglocalid());
								if (TextUtils.isEmpty(FileAccessor.getImagePathName()
										+ "/" + imgInfo.getThumbImgPath())) {
									return;
								}
								File file = new File(FileAccessor.getImagePathName()
										+ "/" + imgInfo.getThumbImgPath());
								if (!file.exists()) {
									return;
								}
								fileList.add(FileAccessor.getImagePathName()+"/"+imgInfo.getBigImgPath());
								fileList.add(FileAccessor.getImagePathName()+"/"+imgInfo.getThumbImgPath());
							}
						} else {
							// Plain attachments only have their local file deleted.
							fileList.add(fileBody.getLocalUrl());
						}
					 }
					 
					 FileAccessor.delFiles(fileList);
				 }
			 }
		}
		
		/**【功能描述】重发消息
		*【详细描述】把发送失败记录的msgid改为最新的msgid，并更新状态和userData
		*/
		public static int changeResendMsg(long rowid, ECMessage msg){
			// Reuses a failed row for a resend. Only when row rowid of this doctor is still FAILED
			// are msgid, state and userData replaced. Returns the number of updated rows (0 if the
			// row is no longer FAILED), or -1 for a null message, an empty msgid or rowid -1.
			// Unlike the other writers, this one rethrows failures as SQLException.
			int result = -1;
			if (msg == null || TextUtils.isEmpty(msg.getMsgId()) || rowid == -1) {
				return result ;
			}
			ContentValues values = null ;
			try {
				String where = "ID="+rowid +" and state = "
						+ ECMessage.MessageStatus.FAILED.ordinal() +" and doctorId = '"+UserManager.getInstance().getSaveID() +"'";
				values = new ContentValues();
				values.put("msgid", msg.getMsgId());	
				values.put("state", msg.getMsgStatus().ordinal());
				values.put("userData", msg.getUserData());
				result = getInstance().sqliteDB().update("im_message", values, where, null);
			} catch (Exception e) {
				e.printStackTrace();
				throw new SQLException(e.getMessage());
			} finally {
				if (values != null) {
					values.clear();
				}
			}
			return result ;
		}		

		/**【功能描述】把群组会话的sessionId由旧群组ID改为新群组ID
		*【注意事项】这里没有ui界面通知
		*/
		public static long  changeRlGroupId(GroupsBean bean){
			// Moves this doctor's im_thread row from the old group ID to the new one. Returns the
			// number of updated rows, or -1 on error.
			ContentValues values = null;
			long reustl = -1;
			try {
				values = new ContentValues();
				values.put("sessionId", bean.getRlGroupId());	 
				reustl = getInstance().sqliteDB().update("im_thread", values, "sessionId=? and doctorId = ?", new String[] { bean.getOldRlGroupId() ,UserManager.getInstance().getSaveID()});
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(values != null){
					values.clear();
				}
			}
			return reustl ;
		}
		
		
		public static void getAllChattingGroupsToUpDate(){
			Cursor cursor = null;
			try {
				// Lists this doctor's groups that are not flagged deleted and have a chat ID,
				// newest first, and renames each conversation from rlGroupIdOld to rlGroupId. Each
				// rename is a separate update, and a failed rename is caught inside
				// changeRlGroupId without stopping the loop.
				String sql = "select * from groups_new where deleteflag <> '1' and groupsChatId is not null"+" and doctorid='" + UserManager.getInstance().getSaveID() + "'" + " order by create_date desc";
					 cursor = getInstance().sqliteDB().rawQuery(sql, null);
					 if (null != cursor && cursor.getCount() > 0) { 
							while (cursor.moveToNext()) {
								GroupsBean group = new GroupsBean();
								group.setOldRlGroupId(cursor.getString(cursor.getColumnIndex("rlGroupIdOld")));
								group.setRlGroupId(cursor.getString(cursor.getColumnIndex("rlGroupId")));
								changeRlGroupId(group);
							}
						}
				 } catch (Exception e) {
					 e.printStackTrace();
				 } 
				 finally {
					if (cursor != null) {
						cursor.close();
					}
				}
		}
		
		/**
		 * 获取会话中的图片消息ID列表
		 * @param seqId 会话的seqId
		 * @return 所有的图片数据ID
		 */
		public static List<String> getImageMessageIdSession(long seqId) {
			// Collects the msgids of image messages in the session for all doctors. Returns null,
			// not an empty list, when there are none.
			String sql = "select msgid from im_message where sid = " + seqId + " and msgType=" + Type.IMAGE.ordinal();
			ArrayList<String> msgIds = null;
			Cursor cursor = getInstance().sqliteDB().rawQuery(sql, null);
			if (cursor != null && cursor.getCount() > 0) {
				msgIds = new ArrayList<String>();
				while (cursor.moveToNext()) {
					msgIds.add(cursor.getString(0));
				}
				cursor.close();
			}
			return msgIds;
		}
		
		/**
		 * 查询下载失败的图片
		 * @return
		 */
		public static List<ECMessage> getDowndFailMsg() {
			Cursor cursor = null;
			ECMessage msg;
			// Selects image rows with box_type 2 and no userData, across all doctors. Each row is
			// rebuilt by packageMessage, rows it cannot rebuild are dropped, and inserting at
			// index 0 reverses the cursor order. Returns null when nothing matches.
			String sql = "select * from im_message where msgType=" + Type.IMAGE.ordinal()
					+ " and box_type=2 and userData is null";
			List<ECMessage> iMessages = null;

			try {
				cursor = getInstance().sqliteDB().rawQuery(sql, null);
				if (cursor != null && cursor.getCount() > 0) {
					// 组装消息
					iMessages = new ArrayList<ECMessage>();
					while (cursor.moveToNext()) {
						msg = IMessageSqlManager.packageMessage(cursor);
						if (msg != null) {
							iMessages.add(0, msg);
						}
					}
				}
			} catch (Exception e) {
				LogUtil.e(TAG + " " + e.toString());
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return iMessages;
		}
		
		/**
		 * 注册IM消息的观察者
		 * @param observer 对应的观察者
		 */
		public static void registerMsgObserver(OnMessageChange observer) {
			// Adds the observer to the singleton that notifyChanged reports through. Among others,
			// the insert methods trigger that report after storing a message.
			IMessageSqlManager.getInstance().registerObserver(observer);
		}

		/** 
		 * 注销IM消息的观察者
		 * @param observer 对应的观察者
		 */
		public static void unregisterMsgObserver(OnMessageChange observer) {
			// Removes an observer previously added through registerMsgObserver.
			IMessageSqlManager.getInstance().unregisterObserver(observer);
		}

		
		/**
		 * 通知对应的会话的数据变化通知
		 * @param sessionId
		 */
		public static void notifyMsgChanged(String sessionId) {
			// Lets other code announce a change for a session, the same signal the insert methods
			// send after storing a message.
			IMessageSqlManager.getInstance().notifyChanged(sessionId);
		}
		
		/**
		 * release runs on the current instance first. Clearing the field makes the next static
		 * call construct a new instance.
		 */
		public static void reset() {
			IMessageSqlManager.getInstance().release();
			instance=null;
		}
	
}
