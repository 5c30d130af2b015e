/*
 * initData takes the recipients from the intent, and initView fills the header and registers a
 * receiver for chosen articles. The buttons either send the typed text or open an article picker.
 * A received article is parked in pendingArticle and confirmed by dialog only while this screen is
 * resumed, so an article picked while a picker is on top waits for onResume. Text and article both
 * end in sendGroupMsg. Only a server success writes the local records and closes the whole flow;
 * any failure keeps the screen open and shows a toast.
 */
package com.welnetro.doctor.ui.toolkit.massassistant.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.DateUtil;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.SystemVersionUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.storage.IMessageSqlManager;
import com.welnetro.doctor.storage.MassAssistantSqlManage;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.toolkit.illnessrecords.photo.util.PublicWay;
import com.welnetro.doctor.ui.toolkit.massassistant.bean.MassAssistantBean;
import com.welnetro.doctor.ui.toolkit.patienteducation.activity.MassSendCollectionArticleActivity;
import com.welnetro.doctor.ui.toolkit.patienteducation.activity.MassSendDepartmentArticleActivity;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.ArticleInfo;
import com.welnetro.doctor.ui.user.UserManager;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群发助手第二步：给 ChooseContactsActivity 选好的患者（extra "selectid"，ArrayList&lt;ECContacts&gt;）
 * 群发一段文字，或从“我的收藏”/“科室患教”选一篇文章群发（选择页发广播 com.welnetro.doctor.sendarticleid，
 * 带 Parcelable "articleInfo"）。发送走 APIService.sendGroupMsg，成功后像 TransmitActivity 一样
 * 记入群发助手会话和 MassAssistantSqlManage，再关掉整个群发流程（PublicWay.qunfa）。
 */
public class InputMassassistantActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * This must match the action the article pickers broadcast, or the article never arrives.
	 */
	private static final String ACTION_SEND_ARTICLE = "com.welnetro.doctor.sendarticleid";
	/** 群发助手会话的 id（会话列表里点它打开 MassAssistantHistoryActivity） */
	private static final String MASS_SESSION_ID = "847582000051940qfzs";
	/** sendGroupMsg 的消息类型：文字 1，文章 2（TransmitActivity 发文章用 2） */
	private static final int SERVER_MSG_TEXT = 1;
	private static final int SERVER_MSG_ARTICLE = 2;

	private TitleViewBlue title;
	private TextView recipientNum;
	private TextView recipientName;
	private EditText massInput;

	/**
	 * It starts empty so that size() and isEmpty() work when the extra is missing.
	 */
	private List<ECContacts> selectid = new ArrayList<ECContacts>();
	/**
	 * At most one article waits here; a newer broadcast replaces one that is not yet confirmed.
	 */
	private ArticleInfo pendingArticle;
	private boolean isResumed;

	private BroadcastReceiver articleReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ArticleInfo articleInfo = intent.getParcelableExtra("articleInfo");
			if (articleInfo != null) {
				// The receiver stays registered from initView until onDestroy, so it also fires
				// while a picker covers this screen. isResumed decides whether to ask now or in
				// onResume.
				pendingArticle = articleInfo;
				if (isResumed) {
					confirmSendArticle();
				}
			}
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void initData() {
		Object extra = getIntent().getSerializableExtra("selectid");
		// A missing or wrongly typed extra keeps the empty list. The cast is unchecked, so the
		// elements are taken as ECContacts without a check.
		if (extra instanceof List) {
			selectid = (List<ECContacts>) extra;
		}
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_choose_contacts_input;
	}

	@Override
	protected void initView() {
		title = (TitleViewBlue) findViewById(R.id.title);
		recipientNum = (TextView) findViewById(R.id.recipientNum);
		recipientName = (TextView) findViewById(R.id.recipientName);
		massInput = (EditText) findViewById(R.id.mass_input);
		findViewById(R.id.mass_send_text).setOnClickListener(this);
		findViewById(R.id.mass_pick_collection).setOnClickListener(this);
		findViewById(R.id.mass_pick_department).setOnClickListener(this);

		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
			@Override
			public void OnLeftClick(int viewId) {
				finish();
			}

			@Override
			public void onRightClick(int viewId) {
			}
		});
		// The header is built only once; selectid is assigned only in initData.
		recipientNum.setText(getRecipientNumText());
		recipientName.setText(getNameArryList());

		IntentFilter filter = new IntentFilter(ACTION_SEND_ARTICLE);
		// This is paired with unregisterReceiver in onDestroy.
		SystemVersionUtils.registerAppReceiver(this, articleReceiver, filter);
	}

	@Override
	protected void refreshData() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		isResumed = true;
		if (pendingArticle != null) {
			confirmSendArticle();
		}
	}

	@Override
	protected void onPause() {
		isResumed = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(articleReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mass_send_text:
			// The text is trimmed, so input of only spaces counts as empty.
			String text = massInput.getText().toString().trim();
			if (TextUtils.isEmpty(text)) {
				ToastUtil.showMessage(R.string.mass_input_empty);
				return;
			}
			sendGroupMsg(text, null);
			break;
		case R.id.mass_pick_collection:
			startActivity(new Intent(this, MassSendCollectionArticleActivity.class));
			break;
		case R.id.mass_pick_department:
			startActivity(new Intent(this, MassSendDepartmentArticleActivity.class));
			break;
		default:
			break;
		}
	}

	private void confirmSendArticle() {
		final ArticleInfo article = pendingArticle;
		// It is cleared before the dialog shows, so a later onResume does not ask twice about the
		// same article.
		pendingArticle = null;
		// No dialog is built on an activity that is finishing.
		if (article == null || isFinishing()) {
			return;
		}
		new AlertDialog.Builder(this)
				.setMessage(getString(R.string.mass_send_article_confirm, article.getTitle(), selectid.size()))
				.setNegativeButton(R.string.dialog_btn_cancel, null)
				.setPositiveButton(R.string.mass_send_text, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The title is passed as the text because the local records show it, while
						// the server gets the article id.
						sendGroupMsg(article.getTitle(), article);
					}
				}).show();
	}

	/**
	 * article 为 null 时群发文字 text；否则群发这篇文章（服务端参数是文章 id，本地记录用标题 text）。
	 */
	private void sendGroupMsg(final String text, final ArticleInfo article) {
		// This is checked before the network check and before the progress dialog appears.
		if (selectid.isEmpty()) {
			ToastUtil.showMessage(R.string.mass_no_recipient);
			return;
		}
		if (!checkNetWork()) {
			return;
		}
		// Example: text is sent as type 1 with the text itself, and an article as type 2 with its
		// articleId.
		int msgType = article == null ? SERVER_MSG_TEXT : SERVER_MSG_ARTICLE;
		String msgParam = article == null ? text : article.getArticleId();
		showDialog();
		APIService.getInstance().sendGroupMsg(this, patientsToJson(), msgType, msgParam, new HttpHandler() {
			@Override
			public void onEnd(String code, String message, JSONObject resultJo) {
				super.onEnd(code, message, resultJo);
				// Each callback hides the progress dialog that was shown before the request.
				hideDialog();
				if ("000".equals(code)) {
					ToastUtil.showMessage(R.string.mass_send_success);
					// Local records are written only after the server accepts, and then every
					// screen of the flow is closed.
					saveMassMessage(text, article);
					closeMassSend();
				} else {
					ToastUtil.showMessage(getString(R.string.mass_send_fail, code));
				}
			}

			@Override
			public void onFailure(String errorCode, String errorMsg) {
				super.onFailure(errorCode, errorMsg);
				hideDialog();
				ToastUtil.showMessage(getString(R.string.mass_send_fail, errorCode));
			}
		});
	}

	/** 每位患者一项：没有分组的 friendType 1，有分组的带 groupId、friendType 2 */
	private JSONArray patientsToJson() {
		JSONArray array = new JSONArray();
		try {
			for (ECContacts info : selectid) {
				JSONObject jo = new JSONObject();
				jo.put("patientId", info.getPatientsId());
				// Example: an empty groupId gives patientId with friendType 1, and a set groupId
				// gives patientId, groupId and friendType 2.
				String groupId = info.getGroupId();
				if (StringUtils.isEmpty(groupId)) {
					jo.put("friendType", 1);
				} else {
					jo.put("groupId", groupId);
					jo.put("friendType", 2);
				}
				array.put(jo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}

	/** 记入群发助手会话和群发历史（MassAssistantHistoryActivity 读的表） */
	private void saveMassMessage(String text, ArticleInfo article) {
		// The message is stored only locally, as a sent text message from the doctor's account to
		// the mass session, so it shows in that conversation.
		ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
		msg.setFrom(UserManager.getInstance().getVoipAccount());
		msg.setMsgTime(System.currentTimeMillis());
		msg.setTo(MASS_SESSION_ID);
		msg.setSessionId(MASS_SESSION_ID);
		msg.setDirection(ECMessage.Direction.SEND);
		msg.setBody(new ECTextMessageBody(text));
		msg.setMsgStatus(ECMessage.MessageStatus.SUCCESS);
		IMessageSqlManager.insertIMessage(msg, ECMessage.Direction.SEND.ordinal());

		MassAssistantBean bean = new MassAssistantBean();
		bean.setMsgParam(text);
		bean.setMsgTime(DateUtil.getSystemData());
		bean.setRecipientName(getNameArryList());
		bean.setRecipientNum(getRecipientNumText());
		if (article == null) {
			// The history uses its own codes, 0 for text and 1 for an article, which differ from
			// the server's 1 and 2.
			bean.setMsgType("0");
		} else {
			bean.setMsgType("1");
			bean.setMsgParamId(article.getArticleId());
			String type = article.getType();
			// typeNum is set only when type is all digits; otherwise the bean keeps its default.
			if (!TextUtils.isEmpty(type) && TextUtils.isDigitsOnly(type)) {
				bean.setTypeNum(Integer.parseInt(type));
			}
		}
		MassAssistantSqlManage.insert(bean);
	}

	/** 关掉选患者页等群发流程里的页面，再关自己 */
	private void closeMassSend() {
		if (!PublicWay.qunfa.isEmpty()) {
			for (Activity activity : PublicWay.qunfa) {
				activity.finish();
			}
			// The list is cleared after finishing, so the static list keeps no finished
			// activities.
			PublicWay.qunfa.clear();
		}
		finish();
	}

	private String getRecipientNumText() {
		// This count string is shown in the header and also saved to the history.
		return getString(R.string.mass_recipient_num, selectid.size());
	}

	/** 收信人昵称，用逗号隔开 */
	private String getNameArryList() {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < selectid.size(); i++) {
			if (i > 0) {
				names.append(",");
			}
			// Names follow the order of selectid.
			names.append(selectid.get(i).getNickname());
		}
		return names.toString();
	}
}
