/*
 * Runs one chat screen for a doctor. It loads a conversation's messages from local storage into
 * ChattingListAdapter, builds text, image, file and voice ECMessage objects and hands them to
 * IMChattingHelper. Outside in-group mode, ChatOrderManage gates each send: it may first create an
 * order and then call back to send. Footer and panel input reaches the class through two inner
 * listener classes, while voice recording and read marking run on a background HandlerThread that
 * initView starts and onDestroy quits. initView reads isGroupWithin, which initData sets, so
 * initData must run first; refreshData then loads state and history, onResume restores a draft and
 * onDestroy saves or deletes it. When a recipient is reported offline, a wechat push is requested
 * through APIService.
 */
package com.welnetro.doctor.ui.chatting;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.qiniu.AsyQiniuUpload;
import com.welnetro.doctor.common.qiniu.QiniuBean;
import com.welnetro.doctor.common.qiniu.QiniuUploadSingle;
import com.welnetro.doctor.common.utils.ClipboardUtils;
import com.welnetro.doctor.common.utils.DemoUtils;
import com.welnetro.doctor.common.utils.ECAtSessionId;
import com.welnetro.doctor.common.utils.ECNotificationManager;
import com.welnetro.doctor.common.utils.ECPreferenceSettings;
import com.welnetro.doctor.common.utils.ECPreferences;
import com.welnetro.doctor.common.utils.EmoticonUtil;
import com.welnetro.doctor.common.utils.FileAccessor;
import com.welnetro.doctor.common.utils.LogUtil;
import com.welnetro.doctor.common.utils.MediaPlayTools;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.SystemVersionUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.view.ECPullDownView;
import com.welnetro.doctor.common.view.PullRefreshMoreListView;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.core.ECAsyncTask;
import com.welnetro.doctor.core.SDKCoreHelper;
import com.welnetro.doctor.storage.ContactsPatientsSqlManager;
import com.welnetro.doctor.storage.ConversationSqlManager;
import com.welnetro.doctor.storage.DraftOrderSqlManage;
import com.welnetro.doctor.storage.GroupSqlManagerNew;
import com.welnetro.doctor.storage.IMessageSqlManager;
import com.welnetro.doctor.storage.ImgInfoSqlManager;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.TumourLauncher;
import com.welnetro.doctor.ui.chatting.base.OnListViewBottomListener;
import com.welnetro.doctor.ui.chatting.base.OnListViewTopListener;
import com.welnetro.doctor.ui.chatting.base.OnRefreshAdapterDataListener;
import com.welnetro.doctor.ui.chatting.bean.DraftBoxBean;
import com.welnetro.doctor.ui.chatting.bean.UserDataMsg;
import com.welnetro.doctor.ui.chatting.form.FeedbackDiscomfortActivity;
import com.welnetro.doctor.ui.chatting.form.FeedbackPainActivity;
import com.welnetro.doctor.ui.chatting.jsonparsing.JSONParsing;
import com.welnetro.doctor.ui.chatting.mode.ImgInfo;
import com.welnetro.doctor.ui.chatting.sendmedicalrecord.SelectPatientActivity;
import com.welnetro.doctor.ui.chatting.view.CCPChattingFooter;
import com.welnetro.doctor.ui.chatting.view.CCPChattingFooterOfChatInGroup;
import com.welnetro.doctor.ui.chatting.view.CCPChattingFooterOfCommon;
import com.welnetro.doctor.ui.chatting.view.SmileyPanel;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.dialog.CustomDialog;
import com.welnetro.doctor.ui.group.AtGroupDoctorActivity;
import com.welnetro.doctor.ui.group.GroupDetailActivity;
import com.welnetro.doctor.ui.group.bean.GroupsBean;
import com.welnetro.doctor.ui.me.activity.ModelActivity;
import com.welnetro.doctor.ui.toolkit.patienteducation.activity.SingleSendCollectionArticleActivity;
import com.welnetro.doctor.ui.toolkit.patienteducation.activity.SingleSendDepartmentArticleActivity;
import com.welnetro.doctor.ui.toolkit.questionnaire.activity.QunaireListActivity;
import com.welnetro.doctor.ui.user.UserManager;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECUserState;
import com.yuntongxun.ecsdk.Parameters;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import java.io.File;
import java.io.InvalidClassException;
import java.util.List;

import org.json.JSONObject;

/**
 * Besides being the screen, the class is the list's scroll listener, the click listener for the
 * back and close-order buttons, and the IMChattingHelper report callback; onResume registers that
 * callback and onDestroy clears it.
 */
public class ChattingActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, IMChattingHelper.OnMessageReportCallback {
	private static final String PHONE = "phone";
	/**
	 * Fetched once in initView. doVoiceRecordAction stops a recording only when this is non-null,
	 * while the start path fetches its own manager from SDKCoreHelper.
	 */
	private ECChatManager mChatManager;
	private PullRefreshMoreListView mListView;
	private CCPChattingFooter mChattingFooter;
	
	private ECPullDownView mECPullDownView;
	/**
	 * 中间list界面的头部布局 listView
	 */
	private View mListViewHeadView;
	/**
	 * Header line above the messages; refreshData fills it with the consultation tip in single
	 * chats or the in-group notice in group mode.
	 */
	private TextView warningsText;
	
	/**
	 * Path of the photo being captured or picked. handleTackPicture sets it before the camera
	 * opens, and a gallery result resolves it; checkPreviewImage clears it once the image has been
	 * handed to the send task.
	 */
	private String mFilePath;
	/**
	 * 聊天消息列表消息更新 listview数据内容显示消息适配器
	 */
	private ChattingListAdapter mChattingAdapter;
	/**
	 * 聊天对象的会话主键ID 指定会话的聊天记录
	 */
	private long mThread = -1;
	/**
	 * Looper of the "ChattingVoiceRecord" background thread; onDestroy quits it and nulls both it
	 * and mVoiceHandler.
	 */
	private Looper mChattingLooper;
	/**
	 * Posts emoji setup, read marking and voice record start and stop to the background thread.
	 * Because one looper runs them in posting order, a stop always follows the start posted before
	 * it.
	 */
	private Handler mVoiceHandler;
	/**
	 * 当前聊天对象的会话账号
	 */
	public String mRecipients;
	/**
	 * Display name: the CONTACT_USER extra, else the contact's nickname, else the raw recipient
	 * id. It is also used as the group name in group user data and in wechat pushes.
	 */
	private String mUsername;
	/**
	 * 录音时间 单位：秒
	 */
	private int mVoiceRecodeTime = 0;
	/**
	 * 是否是点击语音录制开始并并发消息
	 */
	private boolean isRecordAndSend = false;
	/**
	 * Main-looper handler that OnVoiceRcdStartRequest uses for delayed WHAT_ON_COMPUTATION_TIME
	 * messages.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * 聊天底部输入栏的监听
	 */
	private OnChattingFooterImpl mChattingFooterImpl = new OnChattingFooterImpl(
			this);
	/**
	 * 实现聊天底部更多面板的监听
	 */
	private OnOnChattingPanelImpl mChattingPanelImpl = new OnOnChattingPanelImpl();
	/**
	 * 回调界面显示的总标题
	 */
	private TitleViewBlue title;
	/**
	 * Set to the current screen in initData and returned by getInstance.
	 */
	private static ChattingActivity chatting = null;
	/**
	 * Intent key for the recipient account; isPeerChat treats a value starting with "g" as a group
	 * chat.
	 */
	public static final String RECIPIENTS = "recipients";
	public static final String CONTACT_USER = "contact_user";
	public static final String DISPALYGROUPRIGHTIMAG = "isDispaly";
	public static final String GROUP_CHAT_ID = "group_chat_id";
	/**
	 * Intent key for the server-side group id; getGroupidSer and the group-detail and
	 * medical-record paths look it up locally when it is empty.
	 */
	public static final String GROUP_ID_SER = "group_id_ser";
	// 监听模板选择与订单金额变化
	private MyModelBroadcastReceiver myModel = new MyModelBroadcastReceiver();
	/**
	 * 查看模式
	 */
	private boolean isViewMode = false;
	/**
	 * Set on DEL key down when getCharAtCursor returns U+2005, the separator postSetAtSome appends
	 * after a mention. It is consumed on key up so that one backspace removes the whole mention.
	 */
	private boolean mHandlerDelChar = false;
	// 是否正在加载历史数据
	public boolean isLoadHMsging = false;
	/**
	 * 是否拉取完全部历史消息
	 */
	public boolean isPullAllHMsg = false;
	/**
	 * 当前群组是否是在组内沟通
	 */
	private boolean isGroupWithin;
	/**
	 * 群组的服务端id*/
	private String groupidSer;
	// 关闭订单布局
	private LinearLayout colseRel;
	// 关闭订单按钮
	private Button closeBtn;
	//订单管理
	private ChatOrderManage mChatOrderManage;
	public static final String UNLOCKCONSULTING = "你有24小时未回复的问题，记得常来看看哦！";
	public static final String UNLOCKWITHOUTCONSULTING = "超过24小时无有效解答，咨询费已退回患者账户";
	public static final String STSYCOLSEORDER = "本次对话超过24小时已自动关闭";
	public static final String STSYFREECOLSEORDER = "本次咨询已完成，咨询费已存入你的账户";
	public static final String DOCCOLSEORDER = "本次咨询已完成，咨询费已存入你的账户";
	public static final String DOCCOLSEORDERFREE = "本次对话已关闭";
	/**
	 * 超过24小时无有效解答，咨询费已退回患者账户
	 */
	public static final String DIALOGUEROUND = "超过24小时无有效解答，咨询费已退回患者账户";
	/**
	 * 当前聊天的 微信ID
	 */
	private String wechatid;
	
	/** 草稿箱的开始聊天的内容*/
	private String startString;
	/** 草稿箱的结束聊天的内容*/
	private String endString;
	
	/**
	 * 获取实例
	 * 
	 * @return
	 */
	public static ChattingActivity getInstance() {
		// Returns null until the first initData call.
		return chatting;
	}

	/**
	 * 是否是组内沟通模式 true:是组内沟通模式 ，false：不是组内沟通模式
	 * 
	 * @return
	 */
	public boolean isGroupWithin() {
		return isGroupWithin;
	}

	/**
	 * 获得群组的服务端id
	 * 
	 * @return
	 */
	public String getGroupidSer() {
		// Lazily filled from the local group table, keyed by the chat id; once non-empty it is
		// reused without another lookup.
		if(StringUtils.isEmpty(groupidSer)){
			GroupsBean groupidSerOfses = GroupSqlManagerNew.getGroupIdSer(mRecipients);
			groupidSer = groupidSerOfses.getGroupId();
		}
		return this.groupidSer;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 根据输入框状态删除或保存草稿
		if (mChattingFooter.getTextBoolean()) {
			// When getTextBoolean is true, the stored draft for this recipient and VoIP account is
			// removed and endString becomes empty.
			DraftOrderSqlManage.delDraft(mRecipients, UserManager.getInstance().getVoipAccount());
			endString = "";
		} else {
			// Otherwise the footer text is stored as a draft keyed by recipient, doctor id and
			// VoIP account, and it becomes endString.
			DraftBoxBean draftBoxBean = new DraftBoxBean();
			draftBoxBean.setmRecipients(mRecipients);
			draftBoxBean.setDoctorid(UserManager.getInstance().getSaveID());
			draftBoxBean.setVoipAccount(UserManager.getInstance().getVoipAccount());
			draftBoxBean.setContent(mChattingFooter.getLastText());
			DraftOrderSqlManage.insert(draftBoxBean);
			endString = mChattingFooter.getLastText();
		}
		// 草稿有变化时通知会话列表刷新
		if (!StringUtils.isEquals(startString, endString)) {
			// startString holds the draft loaded in onResume, so the conversation list is told to
			// refresh only when the draft changed. For example, draft "hi" left as "hi" sends
			// nothing, while "hi" cleared to "" sends the broadcast.
			sendBroadcast(new Intent("com.tumor.ConversationList.refresh"));
		}
		// Unregistering stops onPushMessage and onMessageReport from reaching a destroyed screen.
		IMChattingHelper.setOnMessageReportCallback(null);
		if (mChattingLooper != null) {
			// Quitting the looper ends the background thread and drops any runnables still queued
			// on it.
			mChattingLooper.quit();
			mChattingLooper = null;
			mVoiceHandler = null;
		}
		mChattingAdapter.onDestory();
		if (myModel != null) {
			// Matches the registration done in initData.
			unregisterReceiver(myModel);
		}
		mECPullDownView = null;
	}

	/**
	 * 历史消息加载结果的处理
	 */
	private Handler handler = new Handler() {
		// Receives history-fetch results from ChatOrderManage, which gets this handler in
		// initOrderM. For what 1, new rows exist, so the thread id is re-resolved through
		// setUsername when it is unset, differs from the adapter's or the list is empty, and then
		// the adapter reloads. For what 2, only the loading state ends.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				int count = mChattingAdapter.getCount();
					if(mThread <= 0
						|| mThread != mChattingAdapter.getThread()
						|| count <= 0) {
					mThread = mChattingAdapter.setUsername(mRecipients);
				}
				mChattingAdapter.notifyChange();
				hideDialog();
				isLoadHMsging = false;
				// Once all history has been pulled, true is passed to setIsCloseTopAllowRefersh,
				// the same value queryUIMessage uses for short conversations.
				if (mECPullDownView != null && isPullAllHMsg) {
					mECPullDownView.setIsCloseTopAllowRefersh(true);
				}
			}else if(msg.what == 2){
				hideDialog();
				isLoadHMsging = false;
				if (mECPullDownView != null && isPullAllHMsg) {
					mECPullDownView.setIsCloseTopAllowRefersh(true);
				}
			}
		}
	};

	
	
	
	/**
	 * Used by the back key: hides the keyboard first, then the footer's bottom panel.
	 */
	private void hideBottom() {
		hideInputMethod(this);
		if (mChattingFooter != null) {
			mChattingFooter.hideBottomPanel();
		}
	}

	/**
	 * 初始化基本信息
	 */
	private void initActivityState() {
		// Title fallback example: with no CONTACT_USER extra and no contact row, the title shows
		// the recipient id itself. wechatid is only read from the contact row and stays null
		// without one.
		ECContacts contact = ContactsPatientsSqlManager.getContact(mRecipients);
		if (mUsername == null) {
			if (contact != null) {
				mUsername = contact.getNickname();
			} else {
				mUsername = mRecipients;
			}
		}
		if(contact != null){
			wechatid = contact.getWechatid();
		}
		title.setTitleString(mUsername);
		// Only in-group mode gets the right title button, which opens GroupDetailActivity with the
		// server group id; that id is looked up locally when empty and stays null if there is no
		// row.
		if (isGroupWithin) {
			title.setRightBtnValue(null,
					getResources()
							.getDrawable(R.drawable.image_details), 0);
		}
		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {

			@Override
			public void OnLeftClick(int position) {
				finish();
			}

			@Override
			public void onRightClick(int position) {
				if(isGroupWithin){
					Intent intent = new Intent(ChattingActivity.this, GroupDetailActivity.class);
					intent.putExtra("from_where", 1);
					if (TextUtils.isEmpty(groupidSer)) {//群组的服务端id为空 从本地库取出群组的服务端id
						GroupsBean groupidSerOfses = GroupSqlManagerNew.getGroupIdSer(mRecipients);
						if (groupidSerOfses != null) {
							groupidSer = groupidSerOfses.getGroupId();
						}
					}
					intent.putExtra("groupId", groupidSer);
					startActivity(intent);
				}
			}
		});
		
		// For this one fixed recipient id, the order bar and the input footer are hidden, so the
		// conversation can only be read.
		if(mRecipients.equals("84758200005287")){
			// 该会话不显示订单栏和输入栏
			mChatOrderManage.showHideOrderA(colseRel, View.GONE);
			mChattingFooter.setVisibility(View.GONE);
		}
	}

	
	public boolean isPeerChat() {
		// Ids starting with "g" are sent to as-is; every other recipient is addressed as
		// "YOUR_APP_ID#" plus the id by the send and resend paths.
		return mRecipients.startsWith("g");
	}

	public ChattingListAdapter getChattingAdapter() {
		return mChattingAdapter;
	}

	// Called when the scroll state changes. Useful for discovering when the
	// user begins dragging, when the fling is finished, and when the list
	// has been settled.
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When scrolling settles, the child view found at the first visible position is checked;
		// if its top is at 0, the pull-down view starts its top scroll, which leads to refreshData
		// loading older messages.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			View topView = mListView.getChildAt(mListView
					.getFirstVisiblePosition());
			if (topView != null && topView.getTop() == 0) {
				LogUtil.d(LogUtil.getLogUtilsTag(ChattingActivity.class),
						"doLoadingView auto pull");
				mECPullDownView.startTopScroll();
			}
		}
	}

	/**
	 * 点击删除at的人
	 *
	 * @param event
	 * @return
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only in-group mode handles this. Example: with text "hi @Li" and the cursor right after
		// the mention, text is cut at the cursor, atIndex is 3, delAtSomeBody drops "Li" from the
		// footer's mention list, the text becomes "hi " and the cursor moves to 3.
		if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && isGroupWithin) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				mHandlerDelChar = mChattingFooter.getCharAtCursor() == '\u2005';
			}
			if (event.getAction() == KeyEvent.ACTION_UP && mHandlerDelChar) {
				mHandlerDelChar = false;
				CCPChattingFooter footer = mChattingFooter;
				int selectOffset = footer.getSelectionStart();
				String text = footer.getLastText().substring(0, selectOffset);
				int atIndex = text.lastIndexOf('@');
				// Acts only when an '@' appears before the cursor; otherwise the key event passes
				// through untouched.
				if (atIndex < text.length() && atIndex >= 0) {
					delAtSomeBody(text.substring(atIndex, selectOffset)); // delSomeBody
																			// 格式为@人名加分隔空白字符的结构，故比实际索引出多一位的分隔字符
					String subStartText = text.substring(0, atIndex);
					String subSecondText = footer.getLastText().substring(
							selectOffset);
					footer.setLastText(subStartText + subSecondText);
					footer.mEditText.setSelection(atIndex);
				}
			}
		}

		// The event always reaches the default handling too, so ordinary deletion still happens.
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 拦截返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press closes an open bottom panel and the next finishes the screen.
		// Requiring a repeat count of 0 ignores auto-repeat from a held key.
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			LogUtil.d("ChattingActivity", "onKeyDown keycode back , chatfooter mode: " + mChattingFooter.getMode());
			if (!mChattingFooter.isButtomPanelNotVisibility()) {
				hideBottom();
			}else{
				finish();
			}
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	private void delAtSomeBody(String replaceFirst) {
		if (TextUtils.isEmpty(replaceFirst)) {
			return;
		}
		mChattingFooter.delSomeBody(replaceFirst.replace("@", "").replace(
				'\u2005', ' ').trim());
	}

	/**
	 * 滚动过程中的回调回调
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// View mode means the last row is off screen. Example: first 10 plus 8 visible is 18,
		// which differs from a total of 20, so the user has scrolled up and onPushMessage will not
		// jump to the end.
		isViewMode = (firstVisibleItem + visibleItemCount) != totalItemCount;
		if (mECPullDownView != null) {
			// Until all history is pulled, the flag is set to false in both branches; afterwards
			// it follows isLimitCount.
			if (isPullAllHMsg) {
				if (!mChattingAdapter.isLimitCount()) {
					mECPullDownView.setIsCloseTopAllowRefersh(false);
				}else{
					mECPullDownView.setIsCloseTopAllowRefersh(true);
				}
			}else{
				if (!mChattingAdapter.isLimitCount()) {
					mECPullDownView.setIsCloseTopAllowRefersh(false);
				}else{
					mECPullDownView.setIsCloseTopAllowRefersh(false);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen: it resets the footer panel, registers for message
		// callbacks, marks messages read, resumes the adapter, sends any pending previewed photo,
		// records this chat as the open one and clears notifications.
		mChattingFooter.switchChattingPanel(SmileyPanel.APP_PANEL_NAME_DEFAULT);
		mChattingFooter.initSmileyPanel();
		IMChattingHelper.setOnMessageReportCallback(this);
		setIMessageNomalThreadRead();
		mChattingAdapter.onResume();
		checkPreviewImage();
		setChattingContactId(mRecipients);
		ECNotificationManager.getInstance().forceCancelNotification();
		// endString is empty on the first resume and after an empty pause, so the stored draft is
		// loaded then and remembered in startString for onDestroy's comparison. A pause with typed
		// text keeps the footer as is.
		if(StringUtils.isEmpty(endString)){
			DraftBoxBean draftBoxBean = DraftOrderSqlManage.queryDraft(mRecipients, UserManager.getInstance().getVoipAccount());
			if (draftBoxBean != null) {
				mChattingFooter.setLastText(draftBoxBean.getContent());
				startString = draftBoxBean.getContent();
			}else{
				startString = "";
			}
		}
	}

	/**
	 * 停止播放语音
	 */
	@Override
	protected void onPause() {
		// Besides stopping playback, this clears the stored open-chat id and captures the footer
		// text so onResume can decide whether to reload the draft.
		super.onPause();
		// 停止播放录音
		mChattingAdapter.onPause();
		// 将聊天界面的User置空
		setChattingContactId("");
		
		endString = mChattingFooter.getLastText();
		
		// 当聊天窗口暂停时，清空@后移除key与value
		if (isGroupWithin) {
			// Mention bookkeeping for this group is dropped whenever the window pauses.
			ECAtSessionId.removeAtSessionId(mRecipients);
		}
		
	}

	/**
	 * Stores the open chat's recipient under SETTING_CHATTING_CONTACTID; an empty string means no
	 * chat is open. A failed save is only printed.
	 */
	private void setChattingContactId(String from) {
		try {
			ECPreferences.savePreference(
					ECPreferenceSettings.SETTING_CHATTING_CONTACTID, from, true);
		} catch (InvalidClassException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 拍照利用SDK压缩图片在发送
	 */
	private void checkPreviewImage() {
		// Runs from onResume, after ImagePreviewActivity has returned. A photo is sent only when a
		// path is pending and SETTINGS_PREVIEW_SELECTED is true. The flag is reset and the path
		// cleared so that a later resume does not send the same image twice; if the save throws,
		// the task is not started and the path is kept.
		LogUtil.i("checkPreviewImage", "TextUtils.isEmpty(mFilePath)");
		if (!TextUtils.isEmpty(mFilePath)) {
				LogUtil.i("checkPreviewImage", "previewImage");
				boolean previewImage = ECPreferences
						.getSharedPreferences()
						.getBoolean(
								ECPreferenceSettings.SETTINGS_PREVIEW_SELECTED
										.getId(),
								(Boolean) ECPreferenceSettings.SETTINGS_PREVIEW_SELECTED
										.getDefaultValue());
				if (previewImage) {
					LogUtil.i("checkPreviewImage",
							"SETTINGS_PREVIEW_SELECTED");
					try {
						ECPreferences.savePreference(
								ECPreferenceSettings.SETTINGS_PREVIEW_SELECTED,
								false, true);
						new ChattingAsyncTask(this).execute(mFilePath);
						mFilePath = null;
					} catch (InvalidClassException e) {
						e.printStackTrace();
					}
				}
		}
	}

	/**
	 * doInBackground creates an ImgInfo record from the file path through ImgInfoSqlManager off
	 * the main thread; onPostExecute passes it to handleSendImageMessage on the UI thread and
	 * drops any other result, such as null.
	 */
	private class ChattingAsyncTask extends ECAsyncTask {

		public ChattingAsyncTask(Context context) {
			super(context);
		}

		@Override
		protected Object doInBackground(Object... params) {
			ImgInfo createImgInfo = ImgInfoSqlManager.getInstance().createImgInfo(
					(String) params[0]);
			return createImgInfo;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (result instanceof ImgInfo) {
				ImgInfo imgInfo = (ImgInfo) result;
				handleSendImageMessage(imgInfo);
			}
			return;
		}

	}

	/**
	 * Loads the emoji table once; initView posts this to the background thread.
	 */
	private void doEmojiPanel() {
		if (EmoticonUtil.getEmojiSize() == 0) {
			EmoticonUtil.initEmoji();
		}
	}

	/**
	 * 界面回调结果码及时更新界面UI显示结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.d(
				"ChattingActivity",
				"onActivityResult: requestCode=" + requestCode
						+ ", resultCode=" + resultCode + ", data=" + data);
		// File attachment (42) and @-selection results are handled whatever the result code, as
		// long as data is present; every other request needs RESULT_OK.
		if (requestCode == 42 || requestCode == SELECT_AT_SOMONE) {
			if (data == null) {
				return;
			}
		} else {
			if (resultCode != RESULT_OK) {
				LogUtil.d("onActivityResult: bail due to resultCode="
						+ resultCode);
				return;
			}
		}
		if (data != null && 42 == requestCode) {
			handleAttachUrl(data
					.getStringExtra("choosed_file_path"));
		} else if (requestCode == REQUEST_CODE_TAKE_PICTURE || requestCode == REQUEST_CODE_LOAD_IMAGE) {
			if (requestCode == REQUEST_CODE_LOAD_IMAGE) {
				mFilePath = DemoUtils.resolvePhotoFromIntent(this, data,
						FileAccessor.IMESSAGE_IMAGE);
			}
			
			if (!TextUtils.isEmpty(mFilePath)) {
				File instance = new File(mFilePath);
				if (instance != null && instance.exists()) {
					try {
						// The existing image path is saved for ImagePreviewActivity. Its
						// REQUEST_CODE_IMAGE_CROP result matches no branch below; the actual send
						// happens in checkPreviewImage when onResume follows.
						ECPreferences.savePreference(ECPreferenceSettings.SETTINGS_CROPIMAGE_OUTPUTPATH, instance.getAbsolutePath(), true);
						Intent intent = new Intent(this, ImagePreviewActivity.class);
						startActivityForResult(intent, REQUEST_CODE_IMAGE_CROP);
					} catch (InvalidClassException e) {
						e.printStackTrace();
					}
				}
			}
		} else if (requestCode == REQUEST_VIEW_CARD) {
			finish();
		} else {
			// Only the first chosen patient is used; it is serialized into text and sent with form
			// number 2 after the panel closes.
			if (requestCode == SEND_MEDICAL_RECORD && resultCode == RESULT_OK) {
				if (data != null && data.hasExtra("send_medical_record_patient")) {
					List<ECContacts> ps = (List<ECContacts>) data
							.getSerializableExtra("send_medical_record_patient");
					if (ps == null || ps.isEmpty())
						return;
					mChattingFooter.hideBottomPanel();
					ECContacts patient = ps.get(0);
					String patientString = ECContacts
							.switchECContactsToStringWhenSendMedicalRecord(patient);
					handleSendTextMessage(patientString, 2, null);
					scrollListViewToLast();
				}
			}
			if (requestCode == SELECT_AT_SOMONE) {
				// data is non-null here because of the check at the top; a null contact makes
				// setAtContentEdit clear the pending mention.
				ECContacts contact = (ECContacts) data.getSerializableExtra("select_conv_user");
				setAtContentEdit(contact, false);
			}
		}
	}

	/**
	 * A null contact or an empty contact id clears the pending mention. A missing nickname falls
	 * back to the contact id, which is then both recorded in the footer and inserted into the
	 * text.
	 */
	public void setAtContentEdit(ECContacts contact, boolean atTyped) {
		if (contact == null || TextUtils.isEmpty(contact.getContactid())) {
			mChattingFooter.setAtSomebody("");
			LogUtil.d("ChattingActivity", "@ " + "[nobody]");
			return;
		}
		LogUtil.d("ChattingActivity", "@ " + contact.getContactid());
		if (TextUtils.isEmpty(contact.getNickname()))
			contact.setNickname(contact.getContactid());
		mChattingFooter.setAtSomebody(contact.getNickname());
		mChattingFooter.putSomebody(contact);
		postSetAtSome(atTyped);
	}
	
	/**
	 * 设置@某人的逻辑
	 * @param atTyped
	 */
	private void postSetAtSome(boolean atTyped){
		// Example: with text "hi @" and insert position 4 from the '@' watcher, atTyped false, and
		// name "Li", the text becomes "hi @Li" plus U+2005, and the selection is 4+1+2=7, right
		// after the separator. With atTyped, the cursor position is used, "@" is prepended and the
		// selection moves one further.
		String atSomebody = mChattingFooter.getAtSomebody();
		if (!TextUtils.isEmpty(atSomebody)) {
			String text = mChattingFooter.getLastText();
			if (atTyped) {
				int index = mChattingFooter.mEditText.getSelectionStart();
				mChattingFooter.setInsertPos(index);
			}
			int someInsertPosition = mChattingFooter.getInsertPos();
			// Clamps a stale insert position to the text end so the substring calls cannot throw.
			if (someInsertPosition > text.length()) {
				someInsertPosition = text.length();
			}
			String atStr = atSomebody + '\u2005';
			if (atTyped) {
				atStr = "@" + atStr;
			}
			text = text.substring(0, someInsertPosition) + atStr
					+ text.substring(someInsertPosition, text.length());
			int selectoin = (someInsertPosition + 1 + atSomebody.length());
			if (atTyped) {
				selectoin++;
			}
			// Setting last content first makes the TextWatcher's comparison match, so programmatic
			// insertion does not reopen the @ picker; it is cleared afterwards.
			mChattingFooter.setLastContent(text);
			mChattingFooter.setLastText(text, selectoin, false);
			mChattingFooter.setLastContent(null);
			toggleSoftInput();
		}
	}

	/**
	 * @Method: handleAttachUrl 
	 * @Description: 处理附件的路径
	 * @param path
	 */
	private void handleAttachUrl(final String path) {
		// A missing file is ignored. Confirming the size dialog sends the attachment through the
		// order-gated path.
		final File file = new File(path);
		if (!file.exists()) {
			return;
		}
		final long length = file.length();
		CustomDialog dialog = new CustomDialog(this);
		dialog.setMsgText(getString(R.string.plugin_upload_attach_size_tip, length));

		dialog.setPositiveButton(R.string.dialog_btn_confim, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				handleSendFileAttachMessage(length, path);
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		});
	}
	/**
	 * Null text is ignored. A "通知" tag or in-group mode skips order handling. Otherwise, when
	 * ChatOrderManage needs an order and none exists, sending waits for onCreateOrder, and the
	 * listener removes itself so a later order creation does not resend this text.
	 */
	public void handleSendTextMessage(final CharSequence text, final int formNum, final String userData) {
		// 需要时先创建订单再发送
		if (null == text) {
			return;
		}
		if("通知".equals(userData) || isGroupWithin){
			handleSendText(text, formNum, userData);
			return;
		}
		if (mChatOrderManage.isNeedCreatOrder() && StringUtils.isEmpty(mChatOrderManage.getOrderId())) {
			mChatOrderManage.setOnChatOrderManage(new ChatOrderManage.OnChatOrderManage() {
				@Override
				public void onCreateOrder() {
					handleSendText(text, formNum, userData);
					mChatOrderManage.setOnChatOrderManage(null);
				}
			});
			mChatOrderManage.reqOrderCreate(colseRel);
		}else{
			handleSendText(text, formNum, userData);
		}
	}
	
	/**
	 * 发送消息
	 * @param text
	 * @param formNum 表单的form_num
	 * @param userData 不要传UserdataMsg对象 传递类型的字符串 比如 "通知"
	 */
	private void handleSendText(final CharSequence text, final int formNum, final String userData){
		// "通知" sends skip the reply count request. Apart from that check, userData only selects
		// the path; the message's own user data is always rebuilt by getUserDataMsg.
		if (!"通知".equals(userData)) {
			mChatOrderManage.reqCountNum(colseRel);
		}
		ECMessage msg = ECMessage
				.createECMessage(ECMessage.Type.TXT);
		msg.setFrom(UserManager.getInstance()
				.getVoipAccount());
		msg.setMsgTime(System.currentTimeMillis());
		UserDataMsg dataMsg = getUserDataMsg(formNum + "");
		String userInfo = UserDataMsg.josnToString(dataMsg);
		// Group chats are addressed by raw id and may trigger a patient lookup for a wechat push;
		// single chats use the prefixed address and check the peer's presence for the same
		// purpose.
		if (isPeerChat()) {
			msg.setTo(mRecipients);
			getPatientByGroupChatId(mRecipients);
		} else {
			msg.setTo("YOUR_APP_ID#" + mRecipients);
			getUserState(mRecipients, wechatid);
		}
		msg.setSessionId(mRecipients);
		msg.setDirection(ECMessage.Direction.SEND);
		//获取用户信息并转成string
		msg.setUserData(userInfo);
		ECTextMessageBody msgBody = new ECTextMessageBody(
				text.toString());
		msg.setBody(msgBody);
		// 发送消息如果是群组将at信息传给后台
		if (isGroupWithin) {
			String[] at = mChattingFooter.getAtSomeBody(text);
			msgBody.setAtMembers(at);
			mChattingFooter.clearSomeBody();
		}
		try {
			if (isPeerChat()) {
				long rowId = IMChattingHelper.sendECMessage(msg);
				msg.setId(rowId);
			} else {
				// 判断是否是自己的好友，是再发，否则提示
				boolean ismFriend = isWhetheFriends();
				if (ismFriend) {
					long rowId = IMChattingHelper.sendECMessage(msg);
					msg.setId(rowId);
				} else {
					// 不是好友时以发送失败状态存入本地
					msg.setMsgStatus(ECMessage.MessageStatus.FAILED);
					IMessageSqlManager.insertIMessage(msg,
							ECMessage.Direction.SEND.ordinal());
					ToastUtil.showMessage("你还不是他（她）好友，添加好友，才能聊天");
				}
			}
			// Reloads the adapter and jumps to the newest row; an exception anywhere above ends
			// the send silently.
			notifyIMessageListView(msg);
		} catch (Exception e) {
		}
	}

	/** 判断是否他的好友*/
	public boolean isWhetheFriends() {
		// Friendship is read from the local contacts table only.
		boolean isfriend = ContactsPatientsSqlManager.isWhetheFriends(mRecipients);
		return isfriend;
	}

	/**获取用户信息的json字符串
	 * @param formNum
	 * @return
	 */
	private UserDataMsg getUserDataMsg(String formNum) {
		// Builds the sender metadata attached to every outgoing message. Order id and status are
		// added only when an order exists. In group mode, "2" is kept and any other form number,
		// including "0" and "", becomes "1"; outside it, the value passes through. Group chats
		// also get the group name and server id, which overwrites groupidSer, plus the group chat
		// id when not in-group.
		UserDataMsg userDataMsg = new UserDataMsg();
		String orderId = mChatOrderManage.getOrderId();//订单ID
		if (!StringUtils.isEmpty(orderId)) {//订单ID不为空
			userDataMsg.setUnlockOrderId(orderId);
			userDataMsg.setStatus(mChatOrderManage.getState()+"");//订单的状态
		}
		// 设置用户的头像、姓名、等 用于im回话个人信息的显示
		userDataMsg.setUserHeadImage(UserManager.getInstance()
				.getHeadImage());
		userDataMsg.setUserName(UserManager.getInstance().getRealName());//设置真实姓名
		userDataMsg.setUserPhone(UserManager.getInstance().getSavePhone());//设置手机号码
		// 组内聊天时表单编号只取2或1
		if (isGroupWithin) {
			if ("2".equals(formNum)) {
				userDataMsg.setFormNum("2");
			} else {
				userDataMsg.setFormNum("1");
			}
		} else{
			userDataMsg.setFormNum(formNum);
		}
		if (isPeerChat()) {
			userDataMsg.setGroupName(mUsername);
			GroupsBean groupidSerOfses = GroupSqlManagerNew
					.getGroupIdSer(mRecipients);
			groupidSer = groupidSerOfses.getGroupId();
			userDataMsg.setGroupIdSer(groupidSer);
			// 非组内沟通时带上群聊id
			if (!isGroupWithin) {
				String groupsChatId = groupidSerOfses.getGroupsChatId();
				userDataMsg.setGroupsChatId(groupsChatId);
			}
		}
		userDataMsg.setDoctorId(UserManager.getInstance().getSaveID());//设置uid
		userDataMsg.setUserType("dc");//用户的类型
		userDataMsg.setUserVoip(UserManager.getInstance().getVoipAccount());//设置voip的账户
		return userDataMsg;
	}
	
	/**
	 * Applies the same order gate as text, images and voice before sending a file.
	 */
	private void handleSendFileAttachMessage(final long length, final String pathName){
		if (TextUtils.isEmpty(pathName)) {
			return;
		}
		if (!isGroupWithin
				&& mChatOrderManage.isNeedCreatOrder()
				&& StringUtils.isEmpty(mChatOrderManage
						.getOrderId())) {
			mChatOrderManage.setOnChatOrderManage(new ChatOrderManage.OnChatOrderManage() {
				@Override
				public void onCreateOrder() {
					handleSendFileAttach(length, pathName);
					mChatOrderManage.setOnChatOrderManage(null);
				}
			});
			mChatOrderManage.reqOrderCreate(colseRel);
		}else{
			handleSendFileAttach(length, pathName);
		}
	}

	private void handleSendFileAttach(long length, String pathName){
		StringBuffer buffer = new StringBuffer();
		buffer.append("dc")
				.append("^")
				.append(UserManager.getInstance().getVoipAccount())
				.append("^")
				.append(UserManager.getInstance().getRealName())
				.append("^")
				.append(UserManager.getInstance().getSavePhone())
				.append("^")
				.append(UserManager.getInstance().getHeadImage())
				.append("^");
		// File messages carry an empty form number and use the same group or prefixed address rule
		// as text.
		ECMessage msg = ECMessage.createECMessage(ECMessage.Type.FILE);
		msg.setFrom(UserManager.getInstance().getVoipAccount());
		msg.setTo(isPeerChat() ? mRecipients : "YOUR_APP_ID#"
				+ mRecipients);
		msg.setSessionId(mRecipients);
		msg.setDirection(ECMessage.Direction.SEND);
		msg.setMsgTime(System.currentTimeMillis());
		ECFileMessageBody msgBody = new ECFileMessageBody();
		msgBody.setFileName(DemoUtils.getFilename(pathName));
		msgBody.setFileExt(DemoUtils.getExtensionName(pathName));
		msgBody.setLocalUrl(pathName);
		msgBody.setLength(length);
		String userInfo = UserDataMsg.josnToString(getUserDataMsg(""));
		msg.setUserData(userInfo);
		msg.setBody(msgBody);
		if (isPeerChat()) {
			getPatientByGroupChatId(mRecipients);
		} else {
			getUserState(mRecipients, wechatid);
		}
		try {
			// The returned row id becomes the message id before the list refreshes.
			long rowId = IMChattingHelper.sendECMessage(msg);
			msg.setId(rowId);
			notifyIMessageListView(msg);
		} catch (Exception e) {
		}
	}

	/**
	 * @Method: handleSendImageMessage 
	 * @Description: 发送图片消息，需要时先创建订单
	 * @param imgInfo
	 */
	private void handleSendImageMessage(final ImgInfo imgInfo) {
		// Defers the image send until the order exists, exactly as the text path does.
		if (!isGroupWithin
				&& mChatOrderManage.isNeedCreatOrder()
				&& StringUtils.isEmpty(mChatOrderManage
						.getOrderId())) {
			mChatOrderManage.setOnChatOrderManage(new ChatOrderManage.OnChatOrderManage() {
				@Override
				public void onCreateOrder() {
					handleSendImage(imgInfo);
					mChatOrderManage.setOnChatOrderManage(null);
				}
			});
			mChatOrderManage.reqOrderCreate(colseRel);
		}else{
			handleSendImage(imgInfo);
		}
	
	}

	private void handleSendImage(ImgInfo imgInfo) {
		// The ImgInfo's big-image name is resolved under the image directory; nothing is sent, and
		// no reply count is requested, if that file is missing.
		String smallImgPath = imgInfo.getBigImgPath();
		String fileUrl = FileAccessor.getImagePathName() + "/" + smallImgPath;
			File file = new File(fileUrl);
		if (file.exists()) {
			mChatOrderManage.reqCountNum(colseRel);
			ECMessage msg = ECMessage.createECMessage(ECMessage.Type.IMAGE);
			msg.setFrom(UserManager.getInstance().getVoipAccount());
			UserDataMsg dataMsg = getUserDataMsg("");
			String userInfo = UserDataMsg.josnToString(dataMsg);
			if (isPeerChat()) {
				msg.setTo(mRecipients);
				getPatientByGroupChatId(mRecipients);
			} else {
				msg.setTo("YOUR_APP_ID#" + mRecipients);
				getUserState(mRecipients, wechatid);
			}
			msg.setSessionId(mRecipients);
			msg.setDirection(ECMessage.Direction.SEND);
			msg.setMsgTime(System.currentTimeMillis());
			msg.setUserData(userInfo);
			ECImageMessageBody msgBody = new ECImageMessageBody();
			msgBody.setFileName(smallImgPath);
			msgBody.setFileExt(DemoUtils.getExtensionName(smallImgPath));
			msgBody.setLocalUrl(fileUrl);
			msg.setBody(msgBody);
			try {
				// The third argument is true for group chats and for friends in single chats, and
				// false for non-friends.
				if (isPeerChat()) {
					long rowId = IMChattingHelper.sendImageMessage(imgInfo, msg,
							true);
					msg.setId(rowId);
				} else {
					// 判断是否是自己的好友，是再发，否则提示
					boolean ismFriend = isWhetheFriends();
					if (ismFriend) {
						long rowId = IMChattingHelper.sendImageMessage(imgInfo,
								msg, true);
						msg.setId(rowId);
					} else {
						long rowId = IMChattingHelper.sendImageMessage(imgInfo,
								msg, false);
						msg.setId(rowId);
					}
				}
				notifyIMessageListView(msg);
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * checkUserThread reloads the adapter before the jump to the last row; without an adapter
	 * nothing scrolls.
	 */
	private void notifyIMessageListView(ECMessage message) {
		if (!checkUserThread()) {
			return;
		}
		mListView.setSelection(mListView.getCount() - 1);
	}

	/**
	 * 消息通知回调
	 */
	@Override
	public void onPushMessage(String sessionId, List<ECMessage> msgs) {
		// Pushes for other sessions are ignored; the session id is mapped to an account through
		// IMChattingHelper before comparing it with the recipient.
		if (!mRecipients.equals(IMChattingHelper.getVoipAccount(sessionId))) {
			return;
		}
		if (!checkUserThread()) {
			return;
		}
		if (!isViewMode) {
			// Only jumps to the newest message when the user has not scrolled up, as tracked by
			// onScroll.
			mListView.setSelection(mListView.getCount() - 1);
		}
		setIMessageNomalThreadRead();
		setChattingSessionRead();
		if(msgs!=null && !msgs.isEmpty()){
			ECMessage ecMessage = msgs.get(0);
			if (ecMessage != null) {
				String recordTag = ecMessage.getUserData();
				if (!StringUtils.isEmpty(recordTag)) {
					// User data lacking both braces is wrapped before parsing; for example, a bare
					// key-value text becomes a JSON object.
					if (!recordTag.startsWith("{") && !recordTag.endsWith("}")) {
						recordTag = "{" + recordTag + "}";
					}
					String formNumber = JSONParsing.jsonToUserDataMsg(recordTag).getFormNum();
					// A first message carrying any of these six form numbers, or any message while
					// an order is still needed, hides the order bar and re-requests its state.
					if (!StringUtils.isEmpty(formNumber) && (formNumber.equals("110") || formNumber.equals("100") || formNumber.equals("120") || formNumber.equals("111")|| formNumber.equals("112") || formNumber.equals("113"))) {
						// 更新订单状态
						mChatOrderManage.showHideOrderA(colseRel, View.GONE);
						mChatOrderManage.reqOrderState(colseRel);
					}else if(mChatOrderManage.isNeedCreatOrder()){
						mChatOrderManage.showHideOrderA(colseRel, View.GONE);
						mChatOrderManage.reqOrderState(colseRel);
					}
				}
			}
		}
	}

	/**
	 * 设置指定的会话消息为已读
	 */
	private void setChattingSessionRead() {
		
		// Uses mThread as just refreshed by checkUserThread.
		ConversationSqlManager.setChattingSessionRead(mThread);
	}

	/**
	 * Returns false only when there is no adapter. Otherwise the thread id is re-resolved through
	 * setUsername when it is unset or differs from the adapter's, and the adapter is reloaded
	 * before callers scroll.
	 */
	public boolean checkUserThread() {
		ChattingListAdapter forceAdapter = mChattingAdapter;
		if (forceAdapter == null) {
			return false;
		}
		if (mThread <= 0 || mThread != forceAdapter.getThread()) {
			mThread = forceAdapter.setUsername(mRecipients);
		}
		forceAdapter.notifyChange();
		return true;
	}

	/**
	 * 设置正常状态消息为已读
	 */
	private void setIMessageNomalThreadRead() {
		// Runs on the background thread and reads mThread when the runnable executes, not when it
		// is posted.
		mVoiceHandler.post(new Runnable() {
			
			@Override
			public void run() {
				
				IMessageSqlManager.setIMessageNomalThreadRead(mThread);
			}
		});
	}

	// 播放音效
	private static final int TONE_LENGTH_MS = 200;
	/**
	 * Minimum voice length in milliseconds; shorter recordings are rejected as too short.
	 */
	private static final int MIX_TIME = 1000;
	/**
	 * What code for the delayed marker message on mHandler.
	 */
	private static final int WHAT_ON_COMPUTATION_TIME = 10000;
	/**
	 * Scale applied to the music-stream volume ratio when the tone generator is created.
	 */
	private static final float TONE_RELATIVE_VOLUME = 100.0F;
	private ToneGenerator mToneGenerator;
	/**
	 * Guards lazy creation and use of the tone generator.
	 */
	private Object mToneGeneratorLock = new Object();

	/**
	 * 准备好播放声音
	 */
	private void readyOperation() {
		// Signals the start of recording with a 200 ms beep and a 50 ms vibration. The stop
		// runnable goes to handler, but a posted Runnable runs directly and never reaches its
		// handleMessage codes.
		playTone(ToneGenerator.TONE_PROP_BEEP, TONE_LENGTH_MS);
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				stopTone();
			}
		}, TONE_LENGTH_MS);
		vibrate(50);
	}

	private void initToneGenerator() {
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (mToneGenerator == null) {
			try {
				int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				int streamMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				// Example: music volume 7 of max 15 gives 7/15*100 = 46.67, truncated to 46. A
				// failed construction leaves the generator null and playTone skips the beep.
				int volume = (int) (((float) streamVolume / streamMaxVolume) * TONE_RELATIVE_VOLUME);
				mToneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC,
						volume);
			} catch (RuntimeException e) {
				LogUtil.d("Exception caught while creating local tone generator: "
						+ e);
				mToneGenerator = null;
			}
		}
	}

	private void stopTone() {
		if (mToneGenerator != null) {
			mToneGenerator.stopTone();
		}
	}

	/**
	 * Creates the generator on first use under the lock; if creation failed, the tone is skipped
	 * with a log line.
	 */
	private void playTone(int tone, int durationMs) {
		synchronized (mToneGeneratorLock) {
			initToneGenerator();
			if (mToneGenerator == null) {
				LogUtil.d("playTone: mToneGenerator == null, tone: " + tone);
				return;
			}

			// Start the new tone (will stop any playing tone)
			mToneGenerator.startTone(tone, durationMs);

		}
	}

	private synchronized void vibrate(long milliseconds) {
		Vibrator mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		if (mVibrator != null) {
			mVibrator.vibrate(milliseconds);
		}
	}

	/**
	 * Request codes handled in onActivityResult; file attachments use the literal 42 there.
	 */
	private static final int REQUEST_CODE_TAKE_PICTURE = 9;
	private static final int REQUEST_CODE_LOAD_IMAGE = 4;
	private static final int REQUEST_CODE_IMAGE_CROP = 5;
	private static final int REQUEST_VIEW_CARD = 6;
	/** 发送病历时选择病患的请求码 */
	public static final int SEND_MEDICAL_RECORD = 7;
	public static final int SELECT_AT_SOMONE = 212;

	/**
	 * Without external storage nothing happens. The path is stored before the camera opens because
	 * the camera result carries no path; onActivityResult reads mFilePath instead.
	 */
	private void handleTackPicture() {
		if (!FileAccessor.isExistExternalStore()) {
			return;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = FileAccessor.getTackPicFilePath();
		if (file != null) {
			Uri uri = Uri.fromFile(file);
			if (uri != null) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			}
			mFilePath = file.getAbsolutePath();
		}
		startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
	}

	/**
	 * The gallery result is resolved to a file path in onActivityResult.
	 */
	private void handleSelectImageIntent() {
		Intent i = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		this.startActivityForResult(i, REQUEST_CODE_LOAD_IMAGE);
	}

	/**
	 * Confirming the dialog resends the message at the given adapter position.
	 */
	public void doResendMsgRetryTips(final ECMessage msg, final int position) {
		CustomDialog dialog = new CustomDialog(this);
		dialog.setMsgText(R.string.chatting_resend_content);
		dialog.setPositiveButton(R.string.dialog_btn_confim, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				resendMsg(msg, position);
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		});
	}
	/**
	 * 设置聊天列表是否保持屏幕常亮
	 * @param mainState
	 *            true表示保持 false表示不保持
	 */
	private void keepScreenOnState(boolean mainState) {
		// Turned on when recording is prepared and off when it stops or is cancelled.
		if (mListView != null) {
			mListView.setKeepScreenOn(mainState);
		}
	}
	
	/**
	 * 发送失败重发
	 * @param msg
	 * @param position
	 */
	private void resendMsg(ECMessage msg, int position) {
		// Ignores a null msg, a negative position or an empty slot. The message actually resent is
		// the adapter's item at position; its address is recomputed with the same group or prefix
		// rule as a first send.
		if (msg == null || position < 0 || mChattingAdapter.getItem(position)==null) {
			LogUtil.d("ChattingActivity", "ignore resend msg , msg " + msg + " , position " + position);
			return;
		}
		ECMessage message = mChattingAdapter.getItem(position);
		if (isPeerChat()) {
			message.setTo(mRecipients);
		} else {
			message.setTo("YOUR_APP_ID#" + mRecipients);
		}
		//当发的是图片 userData 重新 赋值 否则发的图像是开始内容
		if (message.getType() == ECMessage.Type.IMAGE) {
			UserDataMsg dataMsg = getUserDataMsg("");
			String userInfo = UserDataMsg.josnToString(dataMsg);
			message.setUserData(userInfo);
		}
		long reSendRowId = IMChattingHelper.reSendECMessage(message);
		if (reSendRowId == -1) {
			return;
		}
		mChattingAdapter.notifyDataSetChanged();
		Log.d("测试刷新", "测试刷新");
	}

	/**
	 * Stops voice playback through the adapter and redraws the rows.
	 */
	private void stopPlayVoice() {
		if (mChattingAdapter != null) {
			mChattingAdapter.onPause(); 
			mChattingAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * 滚动到列表的最后一条对话
	 */
	private void scrollListViewToLast() {
		// The 100 ms delay lets the list lay out after the keyboard or panel changes. With at most
		// one row it selects count-1; otherwise row count-2 is placed at the top. For example, 30
		// rows put row 28 flush at the top.
		if (mListView != null) {
			mListView.postDelayed(new Runnable() {

				@Override
				public void run() {
					int last = mListView.getLastVisiblePosition();
					int count = mListView.getCount() - 1;
					LogUtil.v("ECSDK_DemoChattingFooterEventImpl",
							"last visible/adapter=" + last + "/" + count);
					if (mListView.getCount() <= 1) {
						SmoothScrollToPosition.setSelection(
								mListView, count, USE_SMOOTH_SCROLL);
					} else {
						SmoothScrollToPosition.setSelectionFromTop(mListView, count - 1, 0,
								USE_SMOOTH_SCROLL);
					}
				}
			}, 100);
		}
	}

	/**
	 * Only appears in the log lines of SmoothScrollToPosition; both helpers jump without
	 * animation.
	 */
	private static final boolean USE_SMOOTH_SCROLL = true;

	/**
	 * Both helpers mark the target row checked before jumping to it; the smooth flag is only
	 * logged.
	 */
	private static class SmoothScrollToPosition {
		private static void setSelectionFromTop(ListView listview, int location,
				int startY, boolean smooth) {
			if (listview != null) {
				LogUtil.i("ChattingActivity",
						"setSelectionFromTop position " + location + " smooth " + smooth);
				listview.setItemChecked(location, true);
				listview.setSelectionFromTop(location, startY);
			}
		}

		private static void setSelection(ListView listview, int location,
				boolean smooth) {
			if (listview != null) {
				LogUtil.i("ChattingActivity", "setSelection position " + location
						+ " smooth " + smooth);
				listview.setItemChecked(location, true);
				listview.setSelection(location);
			}
		}
	}

	/**
	 * The left title button hides the keyboard and finishes; the close button asks ChatOrderManage
	 * to confirm closing the order.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			hideInputMethod(ChattingActivity.this);
			finish();
			break;
		case R.id.closeBtn:
			mChatOrderManage.showCloseOrderRemindAlertDialog(colseRel);
			break;
		default:
			break;
		}
	}

	/**
	 * Maps bottom-panel entries to screens. Camera and gallery start for a result handled in
	 * onActivityResult; the form, template, article and questionnaire screens start without one.
	 */
	private class OnOnChattingPanelImpl implements
			CCPChattingFooter.OnChattingPanelClickListener {

		@Override
		public void OnTakingPictureRequest() {
			handleTackPicture();
			hideBottomPanel();
		}

		@Override
		public void OnSelectImageReuqest() {
			handleSelectImageIntent();
			hideBottomPanel();
		}

		@Override
		public void OnSelectFeedBackDiscomfortRequest() {
			Intent intent = new Intent(ChattingActivity.this, FeedbackDiscomfortActivity.class);
			hideBottomPanel();
			startActivity(intent);
		}

		@Override
		public void OnSelectFeedBackPainRequest() {
			Intent intent = new Intent(ChattingActivity.this, FeedbackPainActivity.class);
			startActivity(intent);
			hideBottomPanel();
		}

		@Override
		public void OnSelectFeedBackInHospitalRequest() {
			hideBottomPanel();
		}

		private void hideBottomPanel() {
			mChattingFooter.hideBottomPanel();
		}

		@Override
		public void OnSelectModelRequest() {
			// The selectModel flag asks ModelActivity for a pick; the receiver for the SELECTMODEL
			// action puts the returned model text into the footer.
			Intent intent = new Intent(ChattingActivity.this, ModelActivity.class);
			intent.putExtra("selectModel", true);
			startActivity(intent);
			hideBottomPanel();
		}

		@Override
		public void OnSelectPatientEducationRequest() {
			Intent intent = new Intent(ChattingActivity.this, SingleSendCollectionArticleActivity.class);
			startActivity(intent);
		}

		@Override
		public void OnSelectOfficePatientEducationRequest() {
			Intent intent = new Intent(ChattingActivity.this, SingleSendDepartmentArticleActivity.class);
			startActivity(intent);
		}

		@Override
		public void OnSelectQuestionnaireClick() {
			Intent intent = new Intent(ChattingActivity.this, QunaireListActivity.class);
			intent.putExtra("isChatInto", true);
			intent.putExtra("recipients", mRecipients);
			// The questionnaire list is told 2 for group chats and 1 for single chats.
			int chatType = 1;
			if (isPeerChat()) {
			 chatType = 2;
			}
			intent.putExtra("chatType", chatType);
			startActivity(intent);
		}
		
		@Override
		public void onSendMedicalRecord() {
			// The chosen patient returns through onActivityResult under SEND_MEDICAL_RECORD; the
			// group server id is looked up locally first when empty.
			Intent intent = new Intent(ChattingActivity.this,
					SelectPatientActivity.class);
			if (TextUtils.isEmpty(groupidSer)) {//群组的服务端id为空 从本地库取出群组的服务端id
				GroupsBean groupidSerOfses = GroupSqlManagerNew.getGroupIdSer(mRecipients);
				if (groupidSerOfses != null) {
					groupidSer = groupidSerOfses.getGroupId();
				}
			}
			intent.putExtra("groupId", groupidSer);
			startActivityForResult(intent, SEND_MEDICAL_RECORD);
		}

	}

	/**
	 * Drives voice recording. An init request starts recording on the background thread; a stop or
	 * cancel posts stopVoiceRecording there, and its completion, or an SDK timeout, ends in
	 * doProcesOperationRecordOver. That method decides between discarding and sending.
	 */
	private class OnChattingFooterImpl implements
			CCPChattingFooter.OnChattingFooterLinstener {
		/**
		 * 表示当前录音的状态
		 */
		public static final int RECORD_IDLE = 0;
		/**
		 * Record state values; getRecordState and setRecordState read and write them under mLock
		 * because SDK callbacks and the UI thread both touch the state.
		 */
		public static final int RECORD_ING = 1;
		/**
		 * 采用锁操作状态
		 */
		Object mLock = new Object();
		/**
		 * 录音保留名字
		 */
		protected String mAmrPathName;
		/**
		 * 当前录音的状态
		 */
		public int mRecordState = RECORD_IDLE;
		/**
		 * Path of the most recently requested voice-changed file.
		 */
		public String bianShengFilePath;

		public OnChattingFooterImpl(ChattingActivity ctx) {
		}

		/**
		 * MediaPlayTools singleton used to play voice-changed output.
		 */
		MediaPlayTools instance;
		{
			 instance =  MediaPlayTools.getInstance();
		}
		
		/**
		 * 需要获取到当前的文件的音频进行音效转换
		 * @param append
		 */
		private void changeVoiceInSDK(String append){
			// The output name is the preset prefix plus the recording name; for example, "dashu"
			// and "x.amr" give "dashux.amr" in the voice directory. An existing file is played at
			// once; otherwise the SDK converts it, plays on code 200 and deletes the target on any
			// other code.
			final File file = new File(FileAccessor.getVoicePathName().getAbsolutePath()
					+ "/"+append+mAmrPathName);
			bianShengFilePath = file.getAbsolutePath();
			if (file != null && file.exists()) {
				instance.playVoice(file.getAbsolutePath(), false);
			} else {
				final Parameters parameters = getParameters(append);
				SDKCoreHelper.getECChatManager().changeVoice(parameters, new ECChatManager.OnChangeVoiceListener() {

					@Override
					public void onChangeVoice(ECError error, Parameters para) {
						if (error.errorCode == 200) {
							instance.playVoice(parameters.outFileName, false);
						} else {
							file.delete();
						}
					}
				});
			}
		}
		
		/**
		 * Input is the raw recording and output the prefixed file. Each preset sets its own pitch
		 * and tempo; "yuansheng" and unknown names keep the Parameters defaults.
		 */
		private Parameters getParameters(String append){
			Parameters parameters = new Parameters();
			parameters.inFileName = FileAccessor.getVoicePathName()
					.getAbsolutePath() + "/" + mAmrPathName;
			parameters.outFileName = FileAccessor.getVoicePathName()
					.getAbsolutePath()
					+ "/"
					+ append
					+mAmrPathName;

			if ("yuansheng".equals(append)) {
				// none
			} else if ("luoli".equals(append)) {
				parameters.pitch = 12; // SoundTouch pitch increment in
										// semitones
				parameters.tempo = (float) 1.0; // SoundTouch tempo change
			} else if ("dashu".equals(append)) {
				parameters.pitch = 2;
				parameters.tempo = (float) 1.0;
			} else if ("jingsong".equals(append)) {
				parameters.pitch = 1;
				parameters.tempo = (float) -3;
			} else if ("gaoguai".equals(append)) {
				parameters.pitch = 5;
				parameters.tempo = (float) 1.0;
			} else if ("kongling".equals(append)) {
				parameters.pitch = 1;
				parameters.tempo = (float) -1.0;
			}
			
			return parameters;
		}
		
		/**
		 * 准备录音：生成录音文件名并开始录制
		 */
		@Override
		public void OnVoiceRcdInitReuqest() {
			// Each recording gets a fresh name from an md5 of the current milliseconds. When the
			// voice directory cannot be obtained, the name is cleared and nothing starts.
			mAmrPathName = DemoUtils.md5(String.valueOf(System.currentTimeMillis()))
					+ ".amr";
			if (FileAccessor.getVoicePathName() == null) {
				ToastUtil.showMessage(
						"Path to file could not be created");
				mAmrPathName = null;
			} else {
				keepScreenOnState(true);
				// Ignores a second init while recording. The record window is sized to the chat
				// area minus the footer height, and recording itself starts on the background
				// thread.
				if (getRecordState() != RECORD_ING) {
					// 设置当前状态为录制音频
					setRecordState(RECORD_ING);
					
					// readyOperation
					readyOperation();
					
					mChattingFooter.showVoiceRecordWindow(findViewById(
							R.id.chatting_bg_ll).getHeight()
							- mChattingFooter.getHeight());
					final ECChatManager chatManager = SDKCoreHelper
							.getECChatManager();
					if (chatManager != null) {
						//进入录音的逻辑
						mVoiceHandler.post(new Runnable() {

							@Override
							public void run() {
								setMsgRecord(chatManager);
							}
						});
					}
				}
			}
		}

		/**
		 * @Method: setMsgRecord 
		 * @Description: 开始录音
		 * @param chatManager
		 */
		private void setMsgRecord(ECChatManager chatManager) {
			// A timeout is treated as a normal stop that sends. Amplitude updates reach the footer
			// only while the state is still recording. A start failure, such as a denied
			// microphone, is only logged.
			try {
				chatManager
						.startVoiceRecording(getECVoice(),
								new ECChatManager.OnRecordTimeoutListener() {

									@Override
									public void onRecordingTimeOut(
											long duration) {
										LogUtil.d("ChattingActivity",
												"onRecordingTimeOut");
										// 录音超时按正常结束并发送
										doProcesOperationRecordOver(false, true);
									}

									@Override
									public void onRecordingAmplitude(
											double amplitude) {
										if (mChattingFooter != null) {
											if (getRecordState() == RECORD_ING) {
												mChattingFooter
														.showVoiceRecording();
												mChattingFooter
														.displayAmplitude(amplitude);
											}
										}
									}
								});
			} catch (Exception e) {
				LogUtil.e(
						"ChattingActivity",
						"请检查录音权限是否被禁止");
				e.printStackTrace();
			}
		}

		/**
		 * The body starts with duration 0; handleSendRecord sets the measured seconds before
		 * sending.
		 */
		private ECVoiceMessageBody getECVoice() {
			File file = new File(FileAccessor.getVoicePathName(),
					mAmrPathName);
			ECVoiceMessageBody messageBody = new ECVoiceMessageBody(file, 0);
			return messageBody;
		}

		@Override
		public void OnVoiceRcdStartRequest() {
			// Each start request replaces any pending marker, so rapid presses leave one message
			// due 200 ms later.
			mHandler.removeMessages(WHAT_ON_COMPUTATION_TIME);
			mHandler.sendEmptyMessageDelayed(WHAT_ON_COMPUTATION_TIME,
					TONE_LENGTH_MS);// 延迟做200毫秒
		}

		@Override
		public void OnVoiceRcdCancelRequest() {
			// A cancel passes cancle=true and isSend=false, so the recording is discarded.
			handleMotionEventActionUp(true, false);
		}

		@Override
		public void OnVoiceRcdStopRequest(boolean isSend) {
			handleMotionEventActionUp(false, isSend);
		}

		@Override
		public void OnSendTextMessageRequest(CharSequence text) {
			// Footer text is sent with form number 0 and no user data tag in both chat kinds.
			if (isPeerChat()) {
				handleSendTextMessage(text, 0, null);
			} else {
				handleSendTextMessage(text, 0, null);
			}
		}

		@Override
		public void OnInEditMode() {
			scrollListViewToLast();
		}

		@Override
		public void onPause() {
			stopPlayVoice();
		}

		private void handleMotionEventActionUp(boolean cancle, boolean outTime) {
			// The screen-on flag is always released, but the stop work runs only while recording.
			keepScreenOnState(false);

			if (getRecordState() == RECORD_ING) {
				doVoiceRecordAction(cancle, outTime);
			}
		}

		private void doVoiceRecordAction(final boolean cancle, final boolean isSend) {
			// Posting to the same background thread keeps the stop ordered after the start that
			// was posted there.
			if (mChatManager != null) {
				mVoiceHandler.post(new Runnable() {

					@Override
					public void run() {
						LogUtil.d(
								LogUtil.getLogUtilsTag(getClass()),
								"handleMotionEventActionUp stop normal record");
						mChatManager
								.stopVoiceRecording(new ECChatManager.OnStopVoiceRecordingListener() {

									@Override
									public void onRecordingComplete() {
										LogUtil.d(
												"ChattingActivity",
												"onRecordingComplete");
										// 录音正常结束
										doProcesOperationRecordOver(cancle, isSend);
									}

								});
					}
				});
			}
		}

		protected void doProcesOperationRecordOver(final boolean cancle, final boolean isSend) {
			// Example: a 0-second file gives 0*1000 < 1000, so it is too short, while 1 second
			// passes; a missing file also counts as cancelled. The state is set to idle before any
			// UI work, so a second completion, such as a timeout and a stop together, is ignored.
			if (getRecordState() == RECORD_ING) {
				boolean doCancle = false;
				final File amrPathFile = new File(
						FileAccessor.getVoicePathName(), mAmrPathName);
				if (amrPathFile.exists()) {
					mVoiceRecodeTime = DemoUtils
							.calculateVoiceTime(amrPathFile
									.getAbsolutePath());
					// 录音时间过短
					if (!isRecordAndSend) {
						if ((mVoiceRecodeTime * 1000) < MIX_TIME) {
							doCancle = true;
						}
					}
				} else {
					doCancle = true;
				}
				// 结束保存录音 取消保存录音
				setRecordState(RECORD_IDLE);
				if (mChattingFooter != null) {
					// A too-short recording that the user did not cancel shows the warning popup
					// and returns, leaving the file in place.
					if(doCancle && !cancle){
						mChattingFooter.tooShortPopuWindow();
						return;
					}else{
						mChattingFooter.dismissPopuWindow();
					}
				}
				if (cancle || !isSend) {
					// deleteOnExit only schedules removal for when the process exits; the duration
					// is reset right away.
					amrPathFile.deleteOnExit();
					mVoiceRecodeTime = 0;
				} else {
					// send voice message
					if (!isRecordAndSend) {
						// Voice messages use the same order gate as text and images.
						if(!isGroupWithin
								&& mChatOrderManage.isNeedCreatOrder()
								&& StringUtils.isEmpty(mChatOrderManage
										.getOrderId())){
							mChatOrderManage.setOnChatOrderManage(new ChatOrderManage.OnChatOrderManage() {
								@Override
								public void onCreateOrder() {
									handleSendRecord(amrPathFile);
									mChatOrderManage.setOnChatOrderManage(null);
								}
							});
							mChatOrderManage.reqOrderCreate(colseRel);
						}else{
							handleSendRecord(amrPathFile);
						}
					}
				}
			}
		}
		
		
		/**
		 * Outside group mode, the user data includes the record domain plus the file name, the
		 * address the upload will produce. In group mode it is sent at once; elsewhere it is sent
		 * after upload, and a non-friend in a single chat gets a locally stored FAILED message
		 * plus a toast.
		 */
		private void handleSendRecord(File amrPathFile){
			try {
				mChatOrderManage.reqCountNum(colseRel);
				ECMessage message = ECMessage
						.createECMessage(ECMessage.Type.VOICE);
				if (isPeerChat()) {
					message.setTo(mRecipients);
					getPatientByGroupChatId(mRecipients);

				} else {
					message.setTo("YOUR_APP_ID#"
							+ mRecipients);
					getUserState(mRecipients, wechatid);
				}
				message.setSessionId(mRecipients);
				message.setDirection(ECMessage.Direction.SEND);
				String appendTxt = "";
				if (!isGroupWithin) {
					//录音文件上传七牛后的地址
					appendTxt = UserManager.getInstance().getRecordDomain()+mAmrPathName;
				}
				String userInfo = UserDataMsg.josnToStringOfRecord(getUserDataMsg(""),appendTxt);
				message.setUserData(userInfo);
				ECVoiceMessageBody body = getECVoice();
				body.setDuration(mVoiceRecodeTime);
				message.setBody(body);
				if (isPeerChat()) {
					sendIsUploadQiu(amrPathFile, message);
				} else {
					// 判断是否是自己的好友，是再发，否则提示
					boolean ismFriend = isWhetheFriends();
					if (ismFriend) {
						sendIsUploadQiu(amrPathFile, message);
					} else {
						// 不是好友时以发送失败状态存入本地
						message.setMsgStatus(ECMessage.MessageStatus.FAILED);
						IMessageSqlManager.insertIMessage(message, ECMessage.Direction.SEND.ordinal());
						ToastUtil.showMessage("你还不是他（她）好友，添加好友，才能聊天");
					}
				}
				notifyIMessageListView(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 发送录音消息首先判断是否需要上传七牛
		 * @param amrPathFile
		 * @param message
		 */
		private void sendIsUploadQiu(File amrPathFile, ECMessage message) {
			// 是否是组内沟通
			if(isGroupWithin){
				//组内沟通不传七牛
				sendMsgRecord(message);
			}else{
				//非组内沟通上传七牛
				recordUpQiu(amrPathFile, message);
			}
		}
		
		/**
		 * 发送录音消息
		 * @param message
		 */
		private void sendMsgRecord(ECMessage message) {
			long rowId = IMChattingHelper.sendECMessage(message);
			message.setId(rowId);
		}
		
		/**
		 * 录音文件上传七牛逻辑
		 * @param file
		 * @param message
		 */
		private void recordUpQiu(File file, final ECMessage message) {
			// 录音文件上传七牛
			UserManager manager = UserManager.getInstance();
			QiniuUploadSingle qiu = new QiniuUploadSingle();
			// Uploads with the stored record token and domain, using the recording's file name as
			// the key; the message is sent only from the success callback.
			qiu.uploadRecord(manager.getRecordToken(),
					manager.getRecordDomain(), file.getAbsolutePath(),
					this.mAmrPathName, new AsyQiniuUpload.QiniuUploadResult() {

						@Override
						public void progress(QiniuBean mGsonBean,
								double percent) {
							LogUtil.i("qiniuyun",
									"1==QiniuUploadSingle==percent=="
											+ percent);
						}

						@Override
						// 录音上传七牛回调
						public void complete(final QiniuBean mGsonBean,
								String key, ResponseInfo respInfo,
								JSONObject jsonData) {
							if (respInfo != null && respInfo.isOK()) {
								String optString = jsonData.optString("key");
								if (StringUtils.isEmpty(optString)
										&& !StringUtils.isEmpty(key)) {
									optString = key;
								}
								StringBuffer strbf = new StringBuffer();
								strbf.append(mGsonBean.getDomain());
								strbf.append(optString);
								// 录音上传七牛完成后发送消息
								sendMsgRecord(message);
							} else {
								// Without a response the status shown is -1. A 401 asks
								// TumourLauncher for a new record token, and the user is told to
								// record again, since this message is never sent.
								int statusCode = -1;
								if (respInfo != null) {
									statusCode = respInfo.statusCode;
									LogUtil.i("qiniuyun",
											"=="
													+ "respInfo.reqId==" + respInfo.reqId);
									if (statusCode == 401) {
										TumourLauncher.getInstance()
												.getRecordToken();
									}
								}
								ToastUtil.showMessage("录音发送失败，您可以重新录音"
										+ "(" + statusCode + ")");
							}
						}
					});
		}
		
		public int getRecordState() {
			synchronized (mLock) {
				return mRecordState;
			}
		}

		public void setRecordState(int recordState) {
			synchronized (mLock) {
				mRecordState = recordState;
			}
		}

	}

	/**
	 * A SELECTMODEL broadcast drops the saved draft and puts the chosen template into the footer.
	 * A MoneyChange broadcast hides the order bar and, outside in-group mode, re-requests the
	 * order state.
	 */
	private class MyModelBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.speedtong.example.ui.me.SELECTMODEL")) {
				DraftOrderSqlManage.delDraft(mRecipients, UserManager.getInstance().getVoipAccount());
				String model = intent.getStringExtra("model");
				mChattingFooter.setLastText(model);
			} else if (action.equals("com.tumor.MoneyChange")) {
				mChatOrderManage.showHideOrderA(colseRel, View.GONE);
				// 非组内沟通时重新请求订单状态
				if (!isGroupWithin) {
					mChatOrderManage.reqOrderState(colseRel);
				}
			}
		}
	}

	@Override
	protected void initData() {
		// Reads the intent before anything else. mRecipients must be set before initOrderM, and
		// isGroupWithin before initView chooses the footer.
		chatting = this;

		Intent intent = getIntent();
		mRecipients = intent.getStringExtra(RECIPIENTS);
		mUsername = intent.getStringExtra(CONTACT_USER);
		groupidSer = intent.getStringExtra(GROUP_ID_SER);
		intent.getStringExtra(PHONE);
		intent.getStringExtra("voip");
		isGroupWithin = intent.getBooleanExtra("isgroupWithin", false);

		IntentFilter filter = new IntentFilter();
		// 监听模板返回消息
		filter.addAction("com.speedtong.example.ui.me.SELECTMODEL");
		// 监听订单金钱变化的广播
		filter.addAction("com.tumor.MoneyChange");
		// Registered here and unregistered in onDestroy.
		SystemVersionUtils.registerAppReceiver(this, myModel, filter);

		initOrderM();
		// 录音上传七牛的token还没有时先取
		if (StringUtils.isEmpty(UserManager.getInstance().getRecordToken()) && TumourLauncher.getInstance() != null) {
			// The upload token for voice messages is requested ahead of time when it is missing,
			// so the first voice send has one.
			TumourLauncher.getInstance().getRecordToken();
		}
	}

	@Override
	protected int getLayoutID() {
		return R.layout.chatting_activity;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void initView() {
		title = (TitleViewBlue) findViewById(R.id.title);
		mListView = (PullRefreshMoreListView) findViewById(R.id.chatting_history_lv);
		// Normal transcript mode scrolls to new rows only when the last row is already visible,
		// which matches the isViewMode rule used for pushes.
		mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		mListView.setItemsCanFocus(false);
		mListView.setOnScrollListener(this);
		mListView.setKeepScreenOn(true);
		mListView.setStackFromBottom(false);
		mListView.setFocusable(false);
		mListView.setFocusableInTouchMode(false);
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mListView.setOnItemLongClickListener(mOnItemLongClickListener);

		mListViewHeadView = getLayoutInflater().inflate(
				R.layout.chatting_list_header, null);
		// ListView 头部的警语
		warningsText = (TextView) mListViewHeadView
				.findViewById(R.id.warnings_text);
		// 下拉刷新控件
		mECPullDownView = (ECPullDownView) findViewById(R.id.chatting_pull_down_view);
		mECPullDownView.setTopViewInitialize(true);
		mECPullDownView.setIsCloseTopAllowRefersh(false);
		mECPullDownView.setHasbottomViewWithoutscroll(false);
		mECPullDownView
				.setOnRefreshAdapterDataListener(mOnRefreshAdapterDataListener);
		mECPullDownView.setOnListViewTopListener(mOnListViewTopListener);
		mECPullDownView
				.setOnListViewBottomListener(mOnListViewBottomListener);
		// The header occupies list position 0, so adapter positions are one less than list
		// positions in the long-click, refresh and query code.
		mListView.addHeaderView(mListViewHeadView);
		
		// 关闭订单布局
		colseRel = (LinearLayout) findViewById(R.id.colseRel);
		// 关闭按钮
		closeBtn = (Button) findViewById(R.id.closeBtn);
		closeBtn.setOnClickListener(this);

		LinearLayout rootView = (LinearLayout) findViewById(R.id.chatting_bg_ll);
		// 组内/非组内界面不同 初始化不同的footer bar
		if (isGroupWithin) {
			// The footer class depends on the mode, so isGroupWithin must already be set from the
			// intent.
			mChattingFooter = new CCPChattingFooterOfChatInGroup(this);
		}else{
			mChattingFooter = new CCPChattingFooterOfCommon(this);
		}
		rootView.addView(mChattingFooter, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mChattingFooter.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				LogUtil.d("ChattingActivity",
						"[onTextChanged]");
				// The watcher only acts in group mode. A newly typed "@", when the text differs
				// from the last content, no mention insert is running and the text is not purely
				// numbers or letters, opens AtGroupDoctorActivity. Storing start+1 as the insert
				// position places the picked name right after the typed '@'.
				if (isGroupWithin) {
					String text = String.valueOf(s);
					String value = text.substring(start, start + count);
					if ("@".equals(value)// 判断是否点击@键，或者输入@符号
							&& isPeerChat() && !StringUtils.isEquals(text, mChattingFooter.getLastContent())
							&& !mChattingFooter.isSetAtSomeoneing() && !StringUtils.isNumOrChar(text)) {
						mChattingFooter.setLastContent(text);
						mChattingFooter.setInsertPos(start + 1);// 删除@只有使用退格键，光标必须定位到@符号后
						boolean isN = true;
						if (text != null && start >= 0 && text.length() >= start) {
							isN = false;
						}
						if (!isN) {// 手动输入@时打开选择@的人的界面
							getGroupidSer();
							Intent intent = new Intent();
							intent.setClass(ChattingActivity.this,
									AtGroupDoctorActivity.class);
							intent.putExtra("at_rl_group_id", mRecipients);
							intent.putExtra("at_group_id", groupidSer);
							startActivityForResult(intent, SELECT_AT_SOMONE);
						}
					} else if (!text.equals(mChattingFooter.getLastContent())) {
						mChattingFooter.setLastContent(text);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mChattingFooter.setOnChattingFooterLinstener(mChattingFooterImpl);
		mChattingFooter.setOnChattingPanelClickListener(mChattingPanelImpl);
		// Resolved before the adapter is built because the adapter takes the thread id.
		mThread = ConversationSqlManager.querySessionIdForBySessionId(mRecipients);
		mChattingAdapter = new ChattingListAdapter(this,
				ECMessage.createECMessage(ECMessage.Type.NONE), mRecipients, mThread);
		
		
		mListView.setAdapter(mChattingAdapter);
		mChatManager = SDKCoreHelper.getECChatManager();
		
		// Background-priority thread shared by emoji setup, read marking and recording.
		HandlerThread thread = new HandlerThread("ChattingVoiceRecord",
				Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		mChattingLooper = thread.getLooper();
		mVoiceHandler = new Handler(mChattingLooper);
		mVoiceHandler.post(new Runnable() {

			@Override
			public void run() {
				doEmojiPanel();
			}
		});
	}
	
	/**
	 * 刷新当前聊天界面的消息并定位到最后一条
	 */
	private void queryUIMessage() {
		// Posted so it runs after layout. Fewer than 18 messages passes true to
		// setIsCloseTopAllowRefersh and drops the top view. Selecting index getCount lands on the
		// last message because the header shifts rows by one; for example, 5 messages plus a
		// header give list rows 0 to 5.
		mListView.post(new Runnable() {

			@Override
			public void run() {
				if (mChattingAdapter.getCount() < 18) {
					mECPullDownView.setIsCloseTopAllowRefersh(true);
					mECPullDownView.setTopViewInitialize(false);
				}
				mListView.clearFocus();
				mChattingAdapter.notifyChange();
				mListView.setSelection(mChattingAdapter.getCount());
			}
		});
	}

	private OnRefreshAdapterDataListener mOnRefreshAdapterDataListener = new OnRefreshAdapterDataListener() {

		@Override
		public void refreshData() {
			// The row at count+1, shifted by one for the header, is placed just below the header
			// and top view, so the previously visible messages stay in place. If fewer than one
			// unit came from local storage and history is not exhausted, server history is
			// requested; for example, unit 20 and 7 loaded triggers a fetch.
			int count = mChattingAdapter.showMore();
			mListView.setSelectionFromTop(count + 1, mListViewHeadView.getHeight()
					+ mECPullDownView.getTopViewHeight());
			// 本地消息不足时开始拉取历史消息
			if (count < mChattingAdapter.getIncreateUnitCnt() && !isPullAllHMsg) {
				Log.d("开始拉去数据", "开始拉去数据refreshData2222");
				mChatOrderManage.reqHistoryMessage();
			}
		}
	};

	private OnListViewBottomListener mOnListViewBottomListener = new OnListViewBottomListener() {

		@Override
		public boolean getIsListViewToBottom() {
			// True only when the last child's bottom fits in the list and the last visible
			// position is the wrapped adapter's last index, which counts the header row.
			boolean lastItemVisible2 = false;
			View lastChild = mListView.getChildAt(mListView.getChildCount() - 1);
			if (lastChild != null) {
				int top = lastChild.getBottom();
				if (top <= mListView.getHeight()) {
					// 说明最后一项显示在视图之内
					if (mListView.getLastVisiblePosition() == mListView
							.getAdapter().getCount() - 1) {
						lastItemVisible2 = true;
					}
				}
			}
			return lastItemVisible2;
		}

	};

	private OnListViewTopListener mOnListViewTopListener = new OnListViewTopListener() {

		@Override
		public boolean getIsListViewToTop() {
			// Same test the scroll-state handler uses before auto-pulling.
			View firstChild = mListView.getChildAt(mListView
					.getFirstVisiblePosition());
			if (firstChild != null && firstChild.getTop() == 0) {
				return true;
			}
			return false;
		}
	};

	private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The header count is subtracted to get the adapter position. Only text messages with
			// form number "0" or empty are copied, labelled with the app_pic string. The click
			// counts as handled for any real item, and failures while copying are only logged.
			int pos = position;
			boolean ret = false;
			if (mChattingAdapter == null) {
				return ret;
			}
			int mHeaderViewcount = mListView.getHeaderViewsCount();
			 pos = pos - mHeaderViewcount;
			if (pos < 0 || mChattingAdapter == null
					|| mChattingAdapter.getItem(pos) == null) {
				return ret;
			}
			final ECMessage item = (ECMessage) mChattingAdapter
					.getItem(pos);
			UserDataMsg userDataMsg = JSONParsing.jsonToUserDataMsg(item
					.getUserData());
			try {
				// 只有表单编号为0或为空的文本消息才能复制
				if ("0".equals(userDataMsg.getFormNum())
						|| StringUtils.isEmpty(userDataMsg.getFormNum())) {
					if (item.getType() == ECMessage.Type.TXT) {
						ECTextMessageBody body = (ECTextMessageBody) item
								.getBody();
						ClipboardUtils.copyFromEdit(ChattingActivity.this,
								getString(R.string.app_pic),
								body.getMessage());
						ToastUtil.showMessage("已复制");
					}
				}
			} catch (Exception e1) {
				LogUtil.e(
						"ChattingActivity",
						"clip.setText error ");
			}
			ret = true;

			return ret;
		}
	};

	private void initOrderM() {
		// Passing handler lets ChatOrderManage report history results as what 1 or 2.
		mChatOrderManage = new ChatOrderManage(this, handler);
		mChatOrderManage.setRecipients(mRecipients);
	}

	@Override
	protected void refreshData() {
		// Title and list come first, then the order bar is hidden until its state is known; single
		// chats request that state. History is fetched from the server when the thread is unknown
		// or stale or the list is empty; for example, a new conversation with mThread -1 fetches.
		initActivityState();
		queryUIMessage();
		// 先隐藏关闭订单的布局
		mChatOrderManage.showHideOrderA(colseRel, View.GONE);
		if (!isGroupWithin) {// 非组内沟通
			// 获得订单状态
			warningsText.setText(R.string.chatting_top_tips_txt);
			warningsText.setGravity(Gravity.LEFT);
			mChatOrderManage.reqOrderState(colseRel);
		} else {// 组内沟通
			warningsText.setText("组内沟通模式  患者不可见");
		}

		int count = mChattingAdapter.getCount();
		if(mThread <= 0
			|| mThread != mChattingAdapter.getThread()
			|| count <= 0) {
			Log.d("开始拉去数据", "开始拉去数据refreshData");
			mChatOrderManage.reqHistoryMessage();
		}

	}


	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void selectImageUriAfterKikat() {
		Intent mIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		mIntent.addCategory(Intent.CATEGORY_OPENABLE);
		mIntent.setType("image/*");
	}

	// 获取到用户的状态决定是否发送微信消息
	private void getUserState(String account, final String wechatId) {
		// Does nothing in in-group mode or without a wechat id. Presence is checked
		// asynchronously, and an offline peer gets a push naming the doctor; a null state, as on
		// error, sends nothing.
		if (isGroupWithin) {
			return;
		}
		// 微信ID为空 不再向下执行
		if (StringUtils.isEmpty(wechatId)) {
			return;
		}

		// 对方不在线时发送微信推送
		ECDevice.getUserState(account,
				new ECDevice.OnGetUserStateListener() {
					@Override
					public void onGetUserState(ECError error,
							ECUserState userState) {
						if (userState != null) {
							boolean online = userState.isOnline();
							if (!online) {
								sendWeiXinMessage(wechatId, UserManager
										.getInstance().getRealName());
							}
						}
					}
				});
	}

	private void getPatientByGroupChatId(String chatId) {
		// For group chats outside in-group mode, the server is asked for the patient's wechat id
		// and VoIP account. Only code "000" with both present leads to the presence check against
		// the patient's account.
		if (!isGroupWithin) { // 非组内沟通 取得患者的微信号和voip账号后判断是否在线
			APIService
					.getInstance()
					.getPatientByGroupChatId(this, chatId,
							new HttpHandler() {

								@Override
								public void onEnd(String errCode,
										String errMsg, JSONObject jsonObj) {
									super.onEnd(errCode, errMsg, jsonObj);
									if ("000".equals(errCode)) {
										String wechatId = jsonObj
												.optString("wechatid");
										String account = jsonObj
												.optString("voipAccount");
										if (!StringUtils.isEmpty(wechatId)
												&& !StringUtils.isEmpty(account)) {
											getUserState(account,
													wechatId);
										}
									}
								}

								@Override
								public void onFailure(String errcode,
										String errmsg) {
									super.onFailure(errcode, errmsg);
								}

							});
		}
	}

	/**
	 * 给患者发微信推送
	 * 
	 * @param wechatId
	 *            患者微信号
	 */
	private void sendWeiXinMessage(String wechatId, String doctorName) {
		String chatWithType;
		String nickVoipName;
		String voip;
		// A group push names the group and its id; a single-chat push names the doctor and the
		// doctor's own VoIP account.
		if (isPeerChat()) {
			chatWithType = "group";
			nickVoipName = mUsername;
			voip = mRecipients;
		} else {
			chatWithType = "doctor";
			nickVoipName = UserManager.getInstance().getRealName();
			voip = UserManager.getInstance().getVoipAccount();
		}
		APIService.getInstance().sendWeiXinMessage(this, wechatId, doctorName,
				chatWithType, nickVoipName, voip, new HttpHandler() {
					@Override
					public void onFailure(String errcode, String errmsg) {
						super.onFailure(errcode, errmsg);
					}

					@Override
					public void onError() {
						super.onError();
					}

					@Override
					public void onEnd(String errCode, String errMsg,
							JSONObject jsonObj) {
						super.onEnd(errCode, errMsg, jsonObj);
					}
				});
	}

	/**
	 * 获取当前聊天会话的ID
	 * 
	 * @return
	 */
	public long getmThread() {
		// Queries the conversation table on every call, unlike the cached mThread.
		return ConversationSqlManager.querySessionIdForBySessionId(mRecipients);
	}

	@Override
	public void onMessageReport(ECError error, ECMessage msg) {
		// Send-status reports from IMChattingHelper only reload the adapter so status marks
		// update.
		if (mChattingAdapter != null) {
			mChattingAdapter.notifyChange();
		}

	}

	/**
	 * 收到新的意图时以新意图重建界面
	 * 
	 * @param newIntent
	 */
	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		// setIntent comes first because recreate rebuilds the screen from the current intent, so
		// the new recipient is read in initData; onDestroy still saves the old chat's draft.
		setIntent(newIntent);
		// 防止改变之后显示的不是最新的内容
		this.recreate();
	}
}
