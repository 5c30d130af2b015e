/*
 * Connects the chat SDK to the app's local storage and screens. Outgoing messages are sent through
 * the SDK chat manager and written to the message table. Incoming live, offline and desk messages
 * have their JSON user data read to send broadcasts and store group, contact and order rows; the
 * message is then saved and passed to the registered callback. File messages get a local path and
 * start a download, tracked in a static map so failures are retried and finished downloads are
 * completed, reported and shown as notifications. destroy resets the singleton, so the next
 * getInstance builds a fresh instance.
 */
package com.welnetro.doctor.ui.chatting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.welnetro.doctor.ECApplication;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.modify.XiaoYiMessageBeanModify;
import com.welnetro.doctor.common.utils.DemoUtils;
import com.welnetro.doctor.common.utils.ECAtSessionId;
import com.welnetro.doctor.common.utils.ECNotificationManager;
import com.welnetro.doctor.common.utils.ECPreferenceSettings;
import com.welnetro.doctor.common.utils.ECPreferences;
import com.welnetro.doctor.common.utils.FileAccessor;
import com.welnetro.doctor.common.utils.LogUtil;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.core.SDKCoreHelper;
import com.welnetro.doctor.storage.ContactsPatientsSqlManager;
import com.welnetro.doctor.storage.GroupSqlManagerNew;
import com.welnetro.doctor.storage.IMessageSqlManager;
import com.welnetro.doctor.storage.ImgInfoSqlManager;
import com.welnetro.doctor.storage.OrderSqlManager;
import com.welnetro.doctor.ui.chatting.bean.UserDataMsg;
import com.welnetro.doctor.ui.chatting.jsonparsing.JSONParsing;
import com.welnetro.doctor.ui.chatting.mode.ImgInfo;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.group.GroupNoticeHelper;
import com.welnetro.doctor.ui.group.NoticeSystemMessage;
import com.welnetro.doctor.ui.group.bean.GroupsBean;
import com.welnetro.doctor.ui.manager.CCPAppManager;
import com.welnetro.doctor.ui.me.utils.UpdateUtil;
import com.welnetro.doctor.ui.pay.bean.OrderBean;
import com.welnetro.doctor.ui.user.UserManager;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.OnChatReceiveListener;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The single instance is both the receive listener and the download listener: every download
 * started in this class passes `this`, so results come back to onDownloadMessageComplete.
 */
public class IMChattingHelper implements OnChatReceiveListener,
ECChatManager.OnDownloadMessageListener {

	private static final String TAG = "IMChattingHelper";
	
	/**
	 * One send listener is shared by every send call; destroy sets it to null.
	 */
	private ChatManagerListener mListener;
	private ECChatManager mChatManager;

	/**
	 * Only one report callback is held; each call to setOnMessageReportCallback replaces the
	 * previous one.
	 */
	private OnMessageReportCallback mOnMessageReportCallback;
	/**
	 * Set by onOfflineMessageCount; the offline-completion handler shows a notification only when
	 * this is above zero.
	 */
	private int mHistoryMsgCount = 0;
	private boolean isFirstSync = false; // 用于标记是否首次同步离线消息
	/**
	 * Holds the last message seen in the offline batches; onReceiveOfflineMessageCompletion does
	 * nothing while it is null and clears it when done.
	 */
	private ECMessage mOfflineMsg = null;
	private boolean isSyncOffline = false;
	public int mServicePersonVersion = 0;
	
	/**
	 * Broadcast action sent once offline sync completes so the conversation list can refresh.
	 */
	private static final String INTENT_ACTION_SYNC_MESSAGE = "com.yuntongxun.ecdemo_sync_message";
	/** syncMessage表，记录需要获取详情的消息id **/
	private static HashMap<String, SyncMsgEntry> syncMessage = new HashMap<String, SyncMsgEntry>();
	/**
	 * Created lazily under the class lock; destroy sets it back to null, so the next getInstance
	 * call builds a new helper with a freshly fetched chat manager.
	 */
	private static IMChattingHelper sInstance;
	public static synchronized IMChattingHelper getInstance(){
		if (sInstance == null){
			sInstance = new IMChattingHelper();
		}
		return sInstance;
	}

	private Context context;
	/**
	 * The manager fetched here may be null if the SDK is not ready, which is why every use below
	 * checks it before calling.
	 */
	private IMChattingHelper() {
        initManager();
    	mListener = new ChatManagerListener();
	}

    /**
     * Fetches the manager again from SDKCoreHelper, so a manager that becomes available after
     * construction is picked up.
     */
    public void initManager(){
        mChatManager = SDKCoreHelper.getECChatManager();
    }


	/**
	 * 发送消息
	 * 
	 * @param msg
	 * @return
	 */
	public static long sendECMessage(ECMessage msg) {
		// The manager is refreshed before each send, so sending works even if the SDK started
		// after this helper was built.
		getInstance().initManager();
		ECChatManager manager = getInstance().mChatManager;
		// Stays -1 when there is no manager, so callers can tell that nothing was sent or stored.
		long rowId = -1;
		if (manager != null) {
			// 发送消息
			manager.sendMessage(msg, getInstance().mListener);
			// 将要发送的消息写入数据库
			rowId = IMessageSqlManager.insertIMessage(msg,
					ECMessage.Direction.SEND.ordinal());
		}
		return rowId;
	}

	/**
	 * 重发消息
	 * 
	 * @param msg
	 * @return
	 */
	public static long reSendECMessage(ECMessage msg) {
		// Resending depends on the open chat screen's state; its peer-chat and friend flags decide
		// whether the resend may go ahead.
		ChattingActivity mChattingActivity = ChattingActivity.getInstance();
		long rowId = -1;
		// A resend is blocked only when the chat is not a peer chat and the other side is not a
		// friend; it returns -1 without sending.
		if(!mChattingActivity.isPeerChat() && !mChattingActivity.isWhetheFriends()){
			ToastUtil.showMessage("你还不是他（她）好友，添加好友，才能聊天");
			return rowId;
		}
		ECChatManager manager = getInstance().mChatManager;
		if (manager != null) {
			// 发送消息
			String oldMsgId = msg.getMsgId();
			// The message id is read before sending because the stored image info is keyed by that
			// id; after sending, the image row is moved to msg.getMsgId().
			manager.sendMessage(msg, getInstance().mListener);
			if (msg.getType() == ECMessage.Type.IMAGE) {
				ImgInfo imgInfo = ImgInfoSqlManager.getInstance().getImgInfo(oldMsgId);
				// With no stored image info, the method returns -1 after the message has already
				// been sent, and the resend row is not updated.
				if (imgInfo == null) {
					return rowId;
				}
				
				// The local URL is rebuilt from the image directory and the stored full-size image
				// name, so the resent body points to the file on disk.
				String path = new File(FileAccessor.getImagePathName(), imgInfo.getBigImgPath()).getAbsolutePath();
				imgInfo.setMsglocalid(msg.getMsgId());
				ECFileMessageBody msgBody = (ECFileMessageBody) msg.getBody();
				msgBody.setLocalUrl(path);
				String userDataRt = "";
				// Only the thumbnail file's header is read to get its width and height; the full
				// image is not decoded here.
				String userDataThumb = new File(FileAccessor.IMESSAGE_IMAGE, imgInfo.getThumbImgPath()).getAbsolutePath();
				BitmapFactory.Options thumdDataOption = DemoUtils.getBitmapOptions(userDataThumb);
				int thumbWidth = thumdDataOption.outWidth;
				int thumbHeight = thumdDataOption.outHeight;
				userDataRt = "outWidth://" + thumbWidth + ",outHeight://"
						+ thumbHeight + ",THUMBNAIL://" + msg.getMsgId();
				msg.setUserData(userDataRt);
				// Saves the image info under the new message id so later lookups by id find it.
				ImgInfoSqlManager.getInstance().updateImageInfo(imgInfo);
			}
			// 将要发送的消息写入数据库
			rowId = IMessageSqlManager.changeResendMsg(msg.getId(), msg);
			
		}
        // Returns the value from changeResendMsg, or -1 when there was no manager or no image
        // info.
        return rowId;
	}
	
	/**
	 * When whetheFriends is false the image is not sent; it is stored as a FAILED message so it
	 * still appears in the conversation. The returned id is the image-info row, not the message
	 * row.
	 */
	static long sendImageMessage(ImgInfo imgInfo, ECMessage message, boolean whetheFriends){
		ECChatManager manager = getInstance().mChatManager;
		long rowId = -1;
		if (manager != null) {
			if(whetheFriends){
				// 发送消息
				manager.sendMessage(message, getInstance().mListener);
			}else{
				message.setMsgStatus(ECMessage.MessageStatus.FAILED);
				ToastUtil.showMessage("你还不是他（她）好友，添加好友，才能聊天");
				// A millisecond timestamp string is used as the id so the unsent message still has
				// a key for storage and image linking.
				message.setMsgId(System.currentTimeMillis() + "");
			}
			
			// Without a message id nothing is stored, because the image info and thumbnail user
			// data both depend on it.
			if (TextUtils.isEmpty(message.getMsgId())) {
				return rowId;
			}
			imgInfo.setMsglocalid(message.getMsgId());
			
			String userDataRt = "";
			String userDataThumb = new File(FileAccessor.IMESSAGE_IMAGE, imgInfo.getThumbImgPath()).getAbsolutePath();
			BitmapFactory.Options thumdDataOption = DemoUtils.getBitmapOptions(userDataThumb);
			int thumbWidth = thumdDataOption.outWidth;
			int thumbHeight = thumdDataOption.outHeight;
			userDataRt = "outWidth://" + thumbWidth + ",outHeight://"
					+ thumbHeight + ",THUMBNAIL://" + message.getMsgId();
			message.setUserData(userDataRt);
			
			// The image info is inserted only if the message row was inserted, so an image row
			// never exists without its message.
			long messageResult = IMessageSqlManager.insertIMessage(message, ECMessage.Direction.SEND.ordinal());
			
			if (messageResult != -1) {
				rowId = ImgInfoSqlManager.getInstance().insertImageInfo(imgInfo);
			}
		}
		return rowId;
	}

	/**
	 * 设置消息监听回调
	 * 
	 * @param cb
	 */
	static void setOnMessageReportCallback(OnMessageReportCallback cb) {
		getInstance().mOnMessageReportCallback = cb;
	}

	private class ChatManagerListener implements
			ECChatManager.OnSendMessageListener {

		ChatManagerListener() {
		}

		/**
		 * error.errorCode is read before any other check, so the SDK must always pass a non-null
		 * error. Code 580008 shows a toast, and the send still goes on to be recorded.
		 */
		@Override
		public void onSendMessageComplete(ECError error, ECMessage message) {
            
			String err=error.errorCode+"";
			if(message==null){
				return;
			}
			if("580008".equals(err))
            	ToastUtil.showMessage("你已被移出工作组");
			if (message != null) {
				// 消息发送完成，修改消息的发送状态并同步到数据库 
				if(message!=null){
					// The send status is stored as the ordinal of the SDK's MessageStatus, keyed
					// by message id.
					IMessageSqlManager.setIMessageSendStatus(message.getMsgId(), message.getMsgStatus().ordinal());
				}
				// 通知会话界面或聊天界面刷新UI
				IMessageSqlManager.notifyMsgChanged(getVoipAccount(message.getSessionId()));
				new Intent().setAction("abc");
				
				if (mOnMessageReportCallback != null) {
					mOnMessageReportCallback.onMessageReport(error, message);
				}	
			}
			

		}

		@Override
		public void onProgress(String msgId, int totalByte, int progressByte) {
			// 文件类消息，上传、下载进度回调
		}

	}

	// 新消息回调
	@Override
	public void OnReceivedMessage(ECMessage msg) {
		// Live, offline and desk messages all come through here; nothing happens for null.
		if (msg == null) {
			return;
		}
		UserDataMsg userData = null;
		String formNum = null;
		String groupMemberUserData = msg.getUserData();
		// The user data value "up" only triggers an update check, and only when the network is
		// available; the message itself is never stored.
		if ("up".equals(groupMemberUserData)) {
			if (NetWorkUtils.checkNetWork(false)) {
				UpdateUtil.getInstance().checkUpdate(
						ECApplication.getInstance(), false, false, false);
			}
			return;
		} else if (StringUtils.isEmpty(groupMemberUserData)
				|| !groupMemberUserData.contains("^")) {
			// The text is kept so that later branches can rebuild the body; for non-text messages
			// it stays an empty string.
			String msgLastMeg = "";
			if (msg.getType() == ECMessage.Type.TXT && msg.getBody() != null) {// 文本
				msgLastMeg = ((ECTextMessageBody) msg.getBody()).getMessage();
			}
			if (!StringUtils.isEmpty(groupMemberUserData)) {
				// formNum stays null when the user data cannot be parsed, so none of the
				// code-based branches below run.
				userData = JSONParsing.jsonToUserDataMsg(groupMemberUserData);// json解析
				formNum = userData != null ? userData.getFormNum() : null;// 消息标识
				Log.d("formNum", String.valueOf(formNum));
				Log.d("formNum", String.valueOf(formNum));
			}
			if (!StringUtils.isEmpty(formNum)) {
				// Codes 200 and 202 send a broadcast, set the mNewContacts flag in the delSQLData
				// preferences, and return without storing the message; the other codes here only
				// broadcast and carry on.
				if (formNum.equals("200")) {
					Intent intent = new Intent();
					intent.setAction("com.tumor.addbuddy");
					ECApplication.getInstance().sendBroadcast(intent);
					SharedPreferences sp = ECApplication.getInstance()
							.getSharedPreferences("delSQLData", Context.MODE_PRIVATE);
					SharedPreferences.Editor ed = sp.edit();
					ed.putBoolean("mNewContacts", true);
					// commit writes the flag synchronously, so a reader on the next broadcast sees
					// it.
					ed.commit();
					return;
				} else if (formNum.equals("202")) {// 将病人添加至群组---之添加成功等待医生确认
					Intent intent = new Intent();
					intent.setAction("com.tumor.patientAddToGroup");
					ECApplication.getInstance().sendBroadcast(intent);
					SharedPreferences sp = ECApplication.getInstance()
							.getSharedPreferences("delSQLData", Context.MODE_PRIVATE);
					SharedPreferences.Editor ed = sp.edit();
					ed.putBoolean("mNewContacts", true);
					ed.commit();
					return;
				} else if (formNum.equals("203")) {// 病人被邀请你群组---之等待医生确认---之大夫确认
					Intent intent = new Intent();
					intent.setAction("com.tumor.patientAddToGroupConfirm");
					ECApplication.getInstance().sendBroadcast(intent);
				} else if (formNum.equals("204")) {// 大夫通过病人加入到群组
																									// ---之加入到自己的联系人
					Intent intent = new Intent();
					intent.setAction("com.tumor.patientAddToPersonalContact");
					ECApplication.getInstance().sendBroadcast(intent);
				} else if (formNum.equals("205")) {// 病人通过之加入到群组 ---之大夫确认通过
					Intent intent = new Intent();
					intent.setAction("com.tumor.patientAddToGroupOk");
					ECApplication.getInstance().sendBroadcast(intent);
				} else if (formNum.equals("207")) {// 存在群组将病人加入 ---之群主只提示 群主添加病人到群组
					Intent intent = new Intent();
					intent.setAction("com.tumor.doctorAddfPatientToGroup");
					ECApplication.getInstance().sendBroadcast(intent);
				} else if (formNum.equals("209")) {// 群组的病人都会收到
					Intent intent = new Intent();
					intent.setAction("com.tumor.doctorDelectPatientToGroup");
					ECApplication.getInstance().sendBroadcast(intent);
				} else if (formNum.equals("210")) {// 群组的病人都会收到
					Intent intent = new Intent();
					intent.setAction("com.tumor.doctorModifyGroupInformation");
					ECApplication.getInstance().sendBroadcast(intent);
				} else if (formNum.equals("211")) {// 群组的病人都会收到
					Intent intent = new Intent();
					intent.setAction("com.tumor.doctorExitGroup");
					ECApplication.getInstance().sendBroadcast(intent);
				} else if ("70".equals(formNum)) {
					// Code 70 reloads the doctor's own profile before the list-refresh broadcast.
					updateUserInfo();
					// 调用广播，会话列表刷新
					Intent intent = new Intent("com.tumor.delokandAddBUddy");
					ECApplication.getInstance().sendBroadcast(intent);
				} else if ("133".equals(formNum)) {// 转诊
					Intent intent = new Intent();
					intent.setAction("com.tumor.newHospitaltransfer");
					ECApplication.getInstance().sendBroadcast(intent);
				}
			}
			String to = msg.getTo();
			// A recipient starting with "g" is treated as a group; isPeet is true for group
			// messages.
			boolean isPeet = to.startsWith("g");

			if (isPeet) {
				if (userData != null) {
					// If the user data names no group, the old group id is mapped to the current
					// one from the group table and the message is re-addressed to it. The lookup
					// must not return null.
					if (StringUtils.isEmpty(userData.getGroupName())
							&& StringUtils.isEmpty(userData.getGroupIdSer())) {// 群组Id
						GroupsBean groupsBean = GroupSqlManagerNew
								.getNewRLGroupByOldRLGroup(to);
						if (!StringUtils.isEmpty(groupsBean.getRlGroupId())) {
							msg.setTo(groupsBean.getRlGroupId());
							msg.setSessionId(groupsBean.getRlGroupId());
						}
					} else {
						// If the user data does name a group, a group row is built from it with
						// relation status "0" for the current doctor.
						GroupsBean bean = new GroupsBean();
						bean.setDoctorid(UserManager.getInstance().getSaveID());
						bean.setRelationStatus("0");
						bean.setRlGroupId(to);
						bean.setName(userData.getGroupName());
						bean.setGroupId(userData.getGroupIdSer());
						bean.setGroupsChatId(userData.getGroupsChatId());
						// Codes 1, 2, 230, 210, 240, 211 and 220 mark the group as "A" and all
						// others as "B". In both cases the row is inserted only when
						// isNameIsNUll(to) is false.
						if ((!StringUtils.isEmpty(formNum) && formNum
								.equals("1"))
								|| formNum.equals("2")
								|| formNum.equals("230")
								|| formNum.equals("210")
								|| formNum.equals("240")
								|| formNum.equals("211")
								|| formNum.equals("220")) {
							bean.setIsGroupChat("A");
							if (!GroupSqlManagerNew.isNameIsNUll(to)) {
								GroupSqlManagerNew.insertGroupIMChattingHelper(bean);
							}
						} else {
							bean.setIsGroupChat("B");
							if (!GroupSqlManagerNew.isNameIsNUll(to)) {
								GroupSqlManagerNew.insertGroupIMChattingHelper(bean);
							}
						}
					}
				}
			}
			// toUser stays empty unless one of the re-attribution codes below runs; the
			// order-state lookup further down uses it.
			String toUser = "";
			if (!StringUtils.isEmpty(formNum)) {
				// Code 130 only broadcasts and returns without storing the message, and codes 140
				// to 142 are dropped with no action.
				if (formNum.equals("130")) {// app发送消息系统默认消息,通知病人点击确认到院
					Intent intent = new Intent();
					intent.setAction("com.tumor.newHospitalArrange");
					ECApplication.getInstance().sendBroadcast(intent);
					return;
				} else if (formNum.equals("141") || formNum.equals("140")
						|| formNum.equals("142")) {// 文章
					return;
				} else if (formNum.equals("110") || formNum.equals("100")
						|| formNum.equals("120") || formNum.equals("111")
						|| formNum.equals("112") || formNum.equals("113")
						|| formNum.equals("210") || formNum.equals("208")
						|| formNum.equals("207") || formNum.equals("205")
						|| formNum.equals("204") || formNum.equals("203")
						|| formNum.equals("210") || formNum.equals("230")
						|| formNum.equals("240") || formNum.equals("211")
						|| formNum.equals("220") || formNum.equals("202")
						|| formNum.equals("204") || formNum.equals("201")
						|| formNum.equals("206")) {

					// For the listed codes the message is filed under another conversation: the
					// group id for groups, otherwise the sender account from the user data,
					// falling back to the session id. Both from and sessionId are rewritten.
					if (isPeet) {
						toUser = to;
					} else {
						toUser = userData.getVoip();
						if (StringUtils.isEmpty(toUser)) {
							toUser = msg.getSessionId();
						}
					}
					msg.setFrom(toUser);
					msg.setSessionId(toUser);
					// Any stored order for that conversation is deleted before the message is
					// saved.
					OrderSqlManager.delOrder(getVoipRemoveKey(toUser));
					ECTextMessageBody msgBody = null;
					// Codes 220, 230 and 240 get their text rewritten by reAssemblyMsg. The body
					// is always replaced with a text body, so a non-text message with one of these
					// codes ends up with empty text.
					if (formNum.equals("220") || formNum.equals("230")
							|| formNum.equals("240")) {
						msgBody = new ECTextMessageBody(reAssemblyMsg(userData,
								msgLastMeg.trim()));
					} else {
						msgBody = new ECTextMessageBody(msgLastMeg);
					}
					msg.setBody(msgBody);
				}
			}

			// Senders typed "dc" or "pa" are upserted as contacts from the profile fields in the
			// user data.
			if (userData != null
					&& ("dc".equals(userData.getUserType()) || "pa"
							.equals(userData.getUserType()))) {
				String memberVoip = userData.getUserVoip();
				String memberName = userData.getUserName();
				String memberTel = userData.getUserPhone();
				String memberHeadImage = userData.getUserHeadImage();
				ECContacts memberContacts = new ECContacts(memberVoip);
				memberContacts.setNickname(memberName);
				memberContacts.setPhone(memberTel);
				memberContacts.setHeadurl(memberHeadImage);
				memberContacts.setPatientsId(userData.getPatientId());
				// The contact is tied to the current doctor when the chat is not a group, or when
				// it has a name and the account 84758200005287. Every other such account also gets
				// relation "0"; group members get the doctor id "groupMember".
				if ((!StringUtils.isEmpty(memberName) && memberVoip
						.equals("84758200005287")) || !isPeet) {
					memberContacts.setDoctorId(UserManager.getInstance()
							.getSaveID());
					if (!memberVoip.equals("84758200005287"))
						memberContacts.setRelationStatus("0");// 首次认为是好友
				} else {
					memberContacts.setDoctorId("groupMember");
				}
				ContactsPatientsSqlManager.insertContact(memberContacts);
				
				// Only when the user data has an unlock order id is an order row written. Its
				// recipient follows the same group or sender rule as above.
				String orderId = userData.getUnlockOrderId();
				if (!StringUtils.isEmpty(orderId)) {
					String mRecipients = "";
					if (isPeet) {
						mRecipients = to;
					}else{
						mRecipients = userData.getUserVoip();
						if (StringUtils.isEmpty(mRecipients)) {
							mRecipients = msg.getSessionId();
						}
					}
					
					// The existing state is looked up using toUser, which is empty unless a
					// re-attribution code ran above.
					int state = OrderSqlManager
							.queryStateByrecipients(getVoipRemoveKey(toUser));
					String status = userData.getStatus();
					// -1 means no stored order. The state then comes from the user data status
					// unless it is empty, "0" or "3"; for example, status "2" gives state 2. A
					// status that is not a number makes Integer.valueOf throw.
					if (state == -1 && !StringUtils.isEmpty(status)
							&& !StringUtils.isEquals(status, "0")
							&& !StringUtils.isEquals(status, "3")) {
						state = Integer.valueOf(status);
					}

					OrderBean orderBean = new OrderBean();
					orderBean.setRecipients(getVoipRemoveKey(mRecipients));
					orderBean.setOrderId(orderId);
					orderBean.setUserId(UserManager.getInstance().getSaveID());
					orderBean.setOrderState(state);
					OrderSqlManager.insertOrder(orderBean);
				}
			}
			// Every message that gets this far is stored and reported with notifications enabled.
			postReceiveMessage(msg, true);
		}
	}

	/**
	 * 重新组装消息：以“我添加”“我已经”开头的消息，把开头的“我”换成发送者名称
	 * 
	 * @param userData
	 * @param lastMsg
	 * @return
	 */
	private String reAssemblyMsg(UserDataMsg userData, String lastMsg) {
		// Only the first character is replaced, because both prefixes begin with the one-character
		// "我". For example, "我已经同意" with sender name "X" becomes "X已经同意". Nothing changes if the
		// name is empty or itself starts with one of the prefixes.
		if (userData != null && !StringUtils.isEmpty(lastMsg)) {
			boolean isPrefix = false;
			String[] prefixs = {"我添加", "我已经"};
			// The index is shared by both loops; the second loop resets it to zero.
			int i = 0;
			for (; i < prefixs.length; i++) {
				if (lastMsg.startsWith(prefixs[i])) {
					isPrefix = true;
					break;
				}
			}
			
			if (isPrefix) {
				String sendName = userData.getUserName();
				if (!StringUtils.isEmpty(sendName)) {
					boolean isSendName = false;
					for (i = 0; i < prefixs.length; i++) {
						if (sendName.startsWith(prefixs[i])) {
							isSendName = true;
							break;
						}
					}
					if (!isSendName) {
						lastMsg = sendName + lastMsg.substring(1);
					}
				}
			}
		}
		return lastMsg;
	}

    /**
     * Strips the app prefix first, then drops everything up to the first "#" if
     * "YOUR_RL_SUB_APP_ID" is present. For example, "YOUR_RL_SUB_APP_ID#123" gives "123"; with no
     * "#", indexOf returns -1 and the whole string is kept.
     */
    private String getVoipRemoveKey(String str){
    	String s = getVoipAccount(str);
    	if (StringUtils.isEmpty(str) || !s.contains("YOUR_RL_SUB_APP_ID")) {
			return s;
		}
    	int i = s.indexOf("#");
    	String c = s.substring(i+1, s.length());
    	return c;
    }
	/**
	 * Returns the part after the first "#" only when the string contains "YOUR_RL_APP_ID". For
	 * example, "YOUR_RL_APP_ID#800" gives "800". Null, empty or unmatched strings come back
	 * unchanged.
	 */
	public static String getVoipAccount(String str) {
		if (StringUtils.isEmpty(str)
				|| !str.contains("YOUR_RL_APP_ID")) {
			return str;
		}
		int i = str.indexOf("#");
		String strs = str.substring(i + 1, str.length());
		String c = strs.substring(0, strs.length());
		return c;
	}

	/**
	 * 新消息，上报到聊天界面<br>
	 * 
	 * @param msg
	 */
	private synchronized void postReceiveMessage(ECMessage msg, boolean isNotice) {
		// Synchronized with postDowloadMessageResult on this instance, so storing a new message
		// and completing a download never run at the same time.
		if (msg == null) {
			return;
		}

		String userData = msg.getUserData();
		UserDataMsg userDataMsg=JSONParsing.jsonToUserDataMsg(userData);
		//若为转诊系统应答，则不需要将数据插入库
		if(userDataMsg != null && "133".equals(userDataMsg.getFormNum())){
			return;
		}
		// Every non-text message is assumed to have a file body; the cast throws for any other
		// body type.
		if (msg.getType() != ECMessage.Type.TXT) {
			ECFileMessageBody msgBody = (ECFileMessageBody) msg.getBody();
			// The storage directories are prepared before the local paths below are built from
			// them.
			FileAccessor.initFileAccess();
			String fileurl = msgBody.getRemoteUrl();
			if (!TextUtils.isEmpty(fileurl)) {
				String suffix = DemoUtils.getExtensionName(fileurl);
				boolean thumbnail = false;
				// 语音消息需要另外一个本地Url
				if (msg.getType() == ECMessage.Type.VOICE) {
					// The voice file name is an MD5 of the current time, so each received voice
					// clip gets its own .amr file.
					msgBody.setLocalUrl(new File(FileAccessor.getVoicePathName(), DemoUtils.md5(System.currentTimeMillis()+"") + ".amr").getAbsolutePath());
				} else if (msg.getType() == ECMessage.Type.IMAGE) {
					ECImageMessageBody body = (ECImageMessageBody) msgBody;
					// 只有缩略图的下载需要设置下载缩略图的标志位
					thumbnail = !TextUtils.isEmpty(body.getThumbnailFileUrl());
					// The image file name is an MD5 of the thumbnail URL (or of the full URL when
					// there is no thumbnail) plus the remote suffix, so the same URL always maps
					// to the same local file.
					File file = new File(FileAccessor.getImagePathName(), DemoUtils.md5(thumbnail ? body.getThumbnailFileUrl() : body.getRemoteUrl()) + "." + suffix);
					body.setLocalUrl(file.getAbsolutePath());
				} else {
					// 视频文件以及一般文件
					msgBody.setLocalUrl(new File(FileAccessor.getFilePathName(), DemoUtils.md5(System.currentTimeMillis()+"") + "." + suffix).getAbsolutePath());
				}
				// 记录到同步列表，下载失败时据此重新下载
				if (syncMessage != null){
					// The entry starts with a retry count of 1 and remembers whether to notify, so
					// onDownloadMessageComplete can retry or finish the message.
					syncMessage.put(msg.getMsgId(), new SyncMsgEntry(isNotice, thumbnail, msg));
				}
				if (mChatManager != null) {
					if (thumbnail) {
						mChatManager.downloadThumbnailMessage(msg, this);
					}else{
						mChatManager.downloadMediaMessage(msg, this);
					}
				}
				// When the body has no file name, one is taken from the remote URL so the stored
				// row has a display name.
				if (TextUtils.isEmpty(msgBody.getFileName())) {
					if (!TextUtils.isEmpty(msgBody.getRemoteUrl())) {
						String remoteUrl = msgBody.getRemoteUrl();
						msgBody.setFileName(FileAccessor.getFileName(remoteUrl));
					}
				}
				// When this insert succeeds the method returns here. For file messages, the
				// callback push and the notification happen only after the download finishes, in
				// postDowloadMessageResult.
				long ret = IMessageSqlManager.insertIMessage(msg, msg.getDirection().ordinal());
				if (ret > 0) {
					return;
				}
			} else {
				// A file message without a remote URL is logged and then stored through the text
				// path below without any download.
				LogUtil.e(TAG, "ECMessage fileUrl: null");
			}
		}

		// 更新到消息数据库
		long result = IMessageSqlManager.insertIMessage(msg, msg.getDirection().ordinal());
		// Every later step runs only if the row was inserted.
		if (result > 0) {
			// For code 300, the text is parsed again and its msgId, which must be a number, is
			// sent to the server. This relies on a text body and on the context field.
			if(userDataMsg != null && "300".equals(userDataMsg.getFormNum())){
				XiaoYiMessageBeanModify dataMsgModify = JSONParsing.parsingJson2(((ECTextMessageBody) msg.getBody()).getMessage());
				APIService.getInstance().getPhysicianassistedArrive(context, Integer.parseInt(dataMsgModify.getMsgId()), new HttpHandler());
			}
			if (msg.getType() == ECMessage.Type.TXT) {
				ECTextMessageBody body = (ECTextMessageBody) msg.getBody();
				if (body != null) {
					// A text message that mentions the user in a session starting with "G" or "g"
					// is recorded so the session can show the mention.
					if (body.isAt() && msg.getSessionId().toUpperCase().startsWith("G")) {
						ECAtSessionId.addAtSessionId(msg.getSessionId());
					}
				}
			}
			
			// The stored message is pushed as a one-item list under the account part of its
			// session id.
			if (mOnMessageReportCallback != null) {
				ArrayList<ECMessage> msgs = new ArrayList<ECMessage>();
				msgs.add(msg);
				mOnMessageReportCallback.onPushMessage(getVoipAccount(msg.getSessionId()), msgs);
			}
			
			if (isNotice) {
				showNotification(msg);
			}
		}
	}

	/**
	 * 处理新消息通知状态栏提示
	 * 
	 * @param msg
	 */
	private static void showNotification(ECMessage msg) {
		// No notification is shown for the conversation the user currently has open.
		if (checkNeedNotification(getVoipAccount(msg.getSessionId()))) {
			ECNotificationManager.getInstance().forceCancelNotification();
			String msgLastMeg = "";
			if (msg.getType() == ECMessage.Type.TXT && msg.getBody() != null) {// 文本
				msgLastMeg = ((ECTextMessageBody) msg.getBody()).getMessage();
			}
			String userData = msg.getUserData();
			// A notification appears only when the message has user data with a non-empty user
			// type and the sender exists in the contacts table. Some form codes replace the
			// preview text with a fixed label, and non-text messages otherwise show empty text.
			if (!StringUtils.isEmpty(userData)) {
				UserDataMsg dataMsg = JSONParsing.jsonToUserDataMsg(userData);// json解析
				String formNum = dataMsg.getFormNum();
				if (!StringUtils.isEmpty(formNum)) {
					if (formNum.equals("20") || formNum.equals("10")) {
						msgLastMeg = "表单消息";
					} else if (formNum.equals("60")) {
						msgLastMeg = "住院安排";
					} else if (formNum.equals("50") || formNum.equals("141")) {
						msgLastMeg = "文章分享";
					} else if (formNum.equals("40") || formNum.equals("300")) {
						msgLastMeg = "图文消息";
					}
				}
				String userType = dataMsg.getUserType();
				if (!StringUtils.isEmpty(userType)) {
					ECNotificationManager.getInstance().forceCancelNotification();
					// The sender is looked up by the account part of msg.getForm().
					ECContacts mContacts=ContactsPatientsSqlManager.getContactSetPhoto(getVoipAccount(msg.getForm()));
					if(mContacts!=null){
					ECNotificationManager.getInstance().showCustomNewMessageNotification(CCPAppManager.getContext(), 
							msgLastMeg, mContacts.getNickname(),msg.getType().ordinal());
							// 通知未读数更新
					Intent i = new Intent().setAction("com.tumor.unRead");
					ECApplication.getInstance().sendBroadcast(i);
				}
			}
			}
		}
	}

	private static boolean checkNeedNotification(String contactId) {
		// Compares against the contact id stored in preferences for the open chat screen;
		// contactId must not be null.
		String currentChattingContactId = ECPreferences.getSharedPreferences()
				.getString(ECPreferenceSettings.SETTING_CHATTING_CONTACTID.getId(),
						(String) ECPreferenceSettings.SETTING_CHATTING_CONTACTID
						.getDefaultValue());
		return !contactId.equals(currentChattingContactId);

	}

	@Override
	public void onReceiveMessageNotify(ECMessageNotify notice) {

	}

	/**
	 * Clearing the static map drops every pending retry entry, so download results that arrive
	 * later are neither retried nor matched to an entry.
	 */
	public void destroy() {
		if (syncMessage != null)
			syncMessage.clear();
		mListener = null;
		mChatManager = null;
		isFirstSync = false;
		sInstance = null;
	}

	/**
	 * 消息上报回调
	 */
	static interface OnMessageReportCallback {
		/**
		 * 消息上报回调
		 * 
		 * @param error
		 * @param message
		 */
		void onMessageReport(ECError error, ECMessage message);

		/**
		 * 同步离线消息
		 * 
		 * @param sessionId
		 * @param msgs
		 */
		void onPushMessage(String sessionId, List<ECMessage> msgs);
	}

	/**
	 * 检查下载图片消息是否有自下载缩略图
	 */
	public static void checkDownFailMsg() {
		// The work runs on the current singleton, using its manager and the shared retry map.
		getInstance().postCheckDownFailMsg();
	}
	
	/**
	 * 是否正在同步离线消息
	 * @return
	 */
	public static boolean isSyncOffline() {
		return getInstance().isSyncOffline;
	}
	
	/**
	 * Every failed message is treated as an image. Its thumbnail URL is the remote URL plus
	 * "_thum" (for example ".../a.jpg" becomes ".../a.jpg_thum"), and it is downloaded as a
	 * thumbnail without a notification.
	 */
	private void postCheckDownFailMsg() {
		List<ECMessage> downdFailMsg = IMessageSqlManager.getDowndFailMsg();
		if (downdFailMsg == null || downdFailMsg.isEmpty()) {
			return;
		}

		for (ECMessage msg : downdFailMsg) {
			ECImageMessageBody body = (ECImageMessageBody) msg.getBody();
			body.setThumbnailFileUrl(body.getRemoteUrl() + "_thum");
			if (syncMessage != null){
				syncMessage.put(msg.getMsgId(), new SyncMsgEntry(false, true, msg));
			}
			if (mChatManager != null) {
				mChatManager.downloadThumbnailMessage(msg, this);
			}
		}

	}
	

    /**
     * 待下载的消息及其下载状态
     */
    private class SyncMsgEntry {
		/**
		 * Whether a notification is shown once the download completes.
		 */
		private boolean showNotice = false;
		/**
		 * Chooses a thumbnail or a full download when retrying.
		 */
		private boolean thumbnail = false;
		/**
		 * Counts attempts, starting at 1. Trace: the first failure retries at 2, the second
		 * retries at 3, and the third failure reaches the limit and is dropped, so there are at
		 * most three attempts.
		 */
		private int retryCount = 1;
		ECMessage msg;
		public SyncMsgEntry(boolean showNotice, boolean thumbnail, ECMessage message){
			this.showNotice = showNotice;
			this.msg = message;
			this.thumbnail = thumbnail;
		}
		private void increase(){
			this.retryCount++;
		}
		public boolean isRetryLimit(){
			return this.retryCount >= 3;
		}
	}

	@Override
	public void onReceiveOfflineMessage(List<ECMessage> msgs) {
		// An empty batch is ignored and leaves the sync state unchanged.
		if (msgs == null || msgs.isEmpty()) {
			return;
		}
		
		// The first non-empty batch marks this sync as the first; completion resets the flag.
		if (!isFirstSync) {
			isFirstSync = true;
		}
		
		// Each offline message goes through the same path as a live one. mOfflineMsg ends up as
		// the last message of the last batch.
		for (ECMessage ecMessage : msgs) {
			mOfflineMsg = ecMessage;
			OnReceivedMessage(ecMessage);
		}
		
	}
	
	@Override
	public void onReceiveOfflineMessageCompletion() {
		// Nothing happens unless an offline message arrived since the last completion.
		if (mOfflineMsg != null) {
			ECMessage lastECMessage = mOfflineMsg;
			if (lastECMessage != null) {
				try {
					// Only the last offline message gets a notification, and only when a positive
					// count was reported. Errors are caught so that the sync broadcast below is
					// still sent.
					if (mHistoryMsgCount > 0 && isFirstSync) {
						showNotification(lastECMessage);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// 更新会话列表
			isSyncOffline = false;
			isFirstSync = false;
			Intent intent = new Intent(INTENT_ACTION_SYNC_MESSAGE);
			CCPAppManager.getContext().sendBroadcast(intent);
			mOfflineMsg = null;
		}
	}
	
	@Override
	public void onOfflineMessageCount(int count) {
		mHistoryMsgCount = count;
	}
	
	@Override
	public void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage notice) {
        if (notice == null) {
            return;
        }

        // Handling is passed to GroupNoticeHelper; when a notice is pushed, listeners on a fixed
        // group-notice session id are told to refresh.
        GroupNoticeHelper.handleGroupNoticeMessage(notice, new GroupNoticeHelper.OnPushGroupNoticeMessageListener() {

            @Override
            public void onPushGroupNoticeMessage(NoticeSystemMessage msg) {
                // 通知UI更新
                IMessageSqlManager.notifyMsgChanged("ec_group@yuntongxun.com");
            }
        });
	}

	@Override
	public void onDownloadMessageComplete(ECError error, ECMessage message) {
		if (message == null) {
			return;
		}
		
		// 200 means success. Any other code removes the retry entry and hands it to retryDownload;
		// messages with no entry are not retried. error must not be null.
		if (error.errorCode == 200) {
			if (message != null) {
				LogUtil.d(TAG, "[onDownloadMessageComplete] msgId："+message.getMsgId());
				postDowloadMessageResult(message);
			}
		} else {// 重试
			SyncMsgEntry remove = syncMessage.remove(message.getMsgId());
			if (remove != null) {
				LogUtil.d(TAG, "[onDownloadMessageComplete] download fail , retry ："+ remove.retryCount);
				retryDownload(remove);
			}
		}
	}

	private synchronized void postDowloadMessageResult(ECMessage message) {
		if (message == null) {
			return;
		}
		
		// 语音类型的消息更新 duration
		String userData = message.getUserData();
		UserDataMsg dataMsg = null;
				
		dataMsg = JSONParsing.jsonToUserDataMsg(userData);
		
		// The voice duration is worked out from the downloaded local file.
		if (message.getType() == ECMessage.Type.VOICE) {
			ECVoiceMessageBody voiceBody = (ECVoiceMessageBody) message
					.getBody();
			voiceBody.setDuration(DemoUtils.calculateVoiceTime(voiceBody
					.getLocalUrl()));
		} else if (message.getType() == ECMessage.Type.IMAGE) {
			// 如果是图片类型，下载完成后，计算出宽高，并转成String，存到数据库里面
			String userType = dataMsg == null ? "" : dataMsg.getUserType();

			// Image info is built from the downloaded thumbnail; if that fails the method returns
			// and the stored row is not marked as downloaded.
			ImgInfo imgInfo = ImgInfoSqlManager.getInstance().getThumbImgInfo(message);
			if (imgInfo == null) {
				return;
			}
			
			ImgInfoSqlManager.getInstance().insertImageInfo(imgInfo);
			String userDataThumb = new File(FileAccessor.getImagePathName(), imgInfo.getThumbImgPath()).getAbsolutePath();
			BitmapFactory.Options options = DemoUtils.getBitmapOptions(userDataThumb);
			if ("dc".equals(userType)) {
				message.setUserData("UserType=dc"
						+ ",outWidth://" + options.outWidth
						+ ",outHeight://" + options.outHeight
						+ ",THUMBNAIL://" + message.getMsgId());
			} else if ("pa".equals(userType)) {
				message.setUserData("UserType=pa"
						+ ",outWidth://" + options.outWidth
						+ ",outHeight://" + options.outHeight
						+ ",THUMBNAIL://" + message.getMsgId());
			}
		}
		
		// Reports the finished message first. The entry's original message is then pushed to the
		// conversation, and a notification follows the entry's showNotice; with no entry, it
		// always notifies.
		if (IMessageSqlManager.updateIMessageDownload(message) > 0) {
			if (mOnMessageReportCallback != null) {
				mOnMessageReportCallback.onMessageReport(null, message);
			}
			boolean notice = true;
			SyncMsgEntry remove = syncMessage.remove(message.getMsgId());
			if (remove != null){
				notice = remove.showNotice;
				if (mOnMessageReportCallback != null && remove.msg != null) {
					ArrayList<ECMessage> msgs = new ArrayList<ECMessage>();
					msgs.add(remove.msg);
					mOnMessageReportCallback.onPushMessage(getVoipAccount(remove.msg.getSessionId()), msgs);
				}
			}
			if (notice)
				showNotification(message);
		}
	}

	@Override
	public void onProgress(String msgId, int totalByte, int progressByte) {
		
	}

	@Override
	public int onGetOfflineMessage() {
		return -1;
	}

	/**
	 * 重试下载消息
	 * @param entry
	 */
	private void retryDownload(SyncMsgEntry entry) {
		// While under the limit, the count is increased, the same kind of download is started
		// again, and the entry is put back into the map so the next failure finds it. At the limit
		// the entry stays removed.
		if (entry == null || entry.msg == null)
			return;
		if (!entry.isRetryLimit()){
			entry.increase();
			if (mChatManager != null) {
				if (entry.thumbnail){
					mChatManager.downloadThumbnailMessage(entry.msg, this);
				}else{
					mChatManager.downloadMediaMessage(entry.msg, this);
				}
			}
			syncMessage.put(entry.msg.getMsgId(), entry);
		}
	}
	
	/**
	 * Starts a download for an existing message without a notification, tracked in the same retry
	 * map as new messages.
	 */
	public void downloadHoMsg(ECMessage msg, boolean isThumbnail){
		if (syncMessage != null)
			syncMessage.put(msg.getMsgId(), new SyncMsgEntry(false, isThumbnail, msg));
		if (mChatManager != null) {
			if (isThumbnail) {
				mChatManager.downloadThumbnailMessage(msg, this);
			}else{
				mChatManager.downloadMediaMessage(msg, this);
			}
		}
	}

	private void updateUserInfo() {
		UserManager.getInstance().getDoctorInfo();
	}

	
	@Override
	public void onReceiveDeskMessage(ECMessage msg) {
		// Desk messages are handled the same way as normal incoming messages.
		OnReceivedMessage(msg);
	}

	@Override
	public void onServicePersonVersion(int version) {
	}

	@Override
	public void onSoftVersion(String url, int sUpdateMode) {
	}

}
