/*
 * initData builds the survey page address from the intent extras. The page is shown in a WebView
 * added to the layout at run time, and the title bar offers a send button. A send either goes to
 * the caller's chat in one request, or goes as one request per chosen patient after a background
 * read of local personal contacts and a multi-choice dialog. Two fields count the per-patient
 * replies, so the dialog closes and a tally toast appears only after the last reply.
 */
package com.welnetro.doctor.ui.toolkit.questionnaire.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.storage.ContactsPatientsSqlManager;
import com.welnetro.doctor.ui.BaseWebViewActivity;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.toolkit.questionnaire.bean.QuestionnaireInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 显示一份问卷（网页）。问卷来自 extra "QuestionnaireInfo"，或 "surveyId"/"replyId"（聊天里的问卷消息）；
 * 有 replyId 时显示患者的答卷。
 * isShowSendBtn（默认 true）时标题栏右边有“发送”：从聊天进来（isChatInto、recipients、chatType）
 * 发给该聊天，否则先选患者；都走 APIService.reqDocQunSin。发给聊天成功后以 RESULT_OK 结束。
 */
public class QuestionnaireActivity extends BaseWebViewActivity {

	/**
	 * 问卷页的地址（相对 APIService.getNet()）。树里没有哪处给出这个地址，这是按其他 sres 页面的样子定的，
	 * 服务端若不同只改这里。
	 */
	private static final String SURVEY_PAGE = "/sres/survey/index.html";
	/** reqDocQunSin 的 status：单聊 2（与聊天页传来的 chatType 同义） */
	private static final int CHAT_TYPE_PEER = 2;

	private TitleViewBlue title;
	private ProgressBar progressBar;
	private LinearLayout webContainer;

	private String surveyId;
	private String replyId;
	private boolean isShowSendBtn;
	private boolean isChatInto;
	private String recipients;
	private int chatType;

	/**
	 * Requests still awaited in the current per-patient send; it is set to the number chosen and
	 * counted down by onPatientSent.
	 */
	private int pendingSends;
	/**
	 * Successful replies in that send, shown in the final toast.
	 */
	private int sentCount;

	@Override
	protected void initData() {
		Intent intent = getIntent();
		// A QuestionnaireInfo extra takes precedence over the surveyId and replyId string extras;
		// an object of any other type under that key falls back to the string extras.
		Object extra = intent.getSerializableExtra("QuestionnaireInfo");
		if (extra instanceof QuestionnaireInfo) {
			QuestionnaireInfo info = (QuestionnaireInfo) extra;
			surveyId = info.getSurveyId();
			replyId = info.getReplyId();
		} else {
			surveyId = intent.getStringExtra("surveyId");
			replyId = intent.getStringExtra("replyId");
		}
		isShowSendBtn = intent.getBooleanExtra("isShowSendBtn", true);
		isChatInto = intent.getBooleanExtra("isChatInto", false);
		recipients = intent.getStringExtra("recipients");
		// Defaults to 1 when the caller passes no chatType, and is passed to reqDocQunSin
		// unchanged.
		chatType = intent.getIntExtra("chatType", 1);

		// A missing surveyId still gives an address, with an empty surveyId; replyId is added only
		// when it is not empty. Example: surveyId "7" and no replyId give the base plus
		// /sres/survey/index.html?surveyId=7&type=doctor.
		Uri.Builder builder = Uri.parse(APIService.getNet() + SURVEY_PAGE).buildUpon()
				.appendQueryParameter("surveyId", surveyId == null ? "" : surveyId)
				.appendQueryParameter("type", "doctor");
		if (!StringUtils.isEmpty(replyId)) {
			builder.appendQueryParameter("replyId", replyId);
		}
		loadUrl = builder.build().toString();
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_questionnaire;
	}

	@Override
	protected void initWebView() {
		title = (TitleViewBlue) findViewById(R.id.title);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		webContainer = (LinearLayout) findViewById(R.id.webContainer);
		// The WebView is created in code and placed in webContainer, and onDestroy removes it from
		// there.
		mWebview = new WebView(this);
		webContainer.addView(mWebview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		progressBar.setMax(100);

		if (isShowSendBtn) {
			title.setRightBtnValue(getString(R.string.questionnaire_send), null, 0);
		}
		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
			@Override
			public void OnLeftClick(int viewId) {
				finish();
			}

			@Override
			public void onRightClick(int viewId) {
				// Checked again so that a right-side click does nothing when no send button was
				// set up.
				if (isShowSendBtn) {
					send();
				}
			}
		});
	}

	@Override
	protected void setWebViewListener() {
		mWebview.setWebViewClient(new CusWebViewClient());
		mWebview.setWebChromeClient(new CusWebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				super.onReceivedTitle(view, pageTitle);
				if (!StringUtils.isEmpty(pageTitle)) {
					title.setTitleString(pageTitle);
				}
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	@Override
	protected void refreshData() {
	}

	@Override
	protected void webViewIntercept(Map<String, String> bundle) {
	}

	@Override
	protected void continueHandleMessage(Message msg) {
	}

	@Override
	protected void onDestroy() {
		if (mWebview != null) {
			// Takes the WebView out of webContainer before the base class's onDestroy runs.
			webContainer.removeView(mWebview);
		}
		super.onDestroy();
	}

	private void send() {
		// Without a surveyId there is nothing to send, so the button does nothing.
		if (StringUtils.isEmpty(surveyId)) {
			return;
		}
		// Chat mode needs both the isChatInto flag and recipients; with the flag set but no
		// recipients it falls back to choosing patients.
		if (isChatInto && !StringUtils.isEmpty(recipients)) {
			sendToChat();
		} else {
			choosePatients();
		}
	}

	private void sendToChat() {
		if (!checkNetWork()) {
			return;
		}
		showDialog();
		APIService.getInstance().reqDocQunSin(this, recipients, chatType, surveyId, new HttpHandler() {
			@Override
			public void onEnd(String code, String message, JSONObject resultJo) {
				super.onEnd(code, message, resultJo);
				hideDialog();
				if ("000".equals(code)) {
					ToastUtil.showMessage(R.string.qunaire_send_success);
					// QunaireListActivity closes on this RESULT_OK when it came from a chat, which
					// returns the user to the chat.
					setResult(RESULT_OK);
					finish();
				} else {
					ToastUtil.showMessage(getString(R.string.qunaire_send_fail, code));
				}
			}

			@Override
			public void onFailure(String errorCode, String errorMsg) {
				super.onFailure(errorCode, errorMsg);
				hideDialog();
				ToastUtil.showMessage(getString(R.string.qunaire_send_fail, errorCode));
			}
		});
	}

	/** 从本地联系人（个人患者）里多选，再逐个发送 */
	private void choosePatients() {
		// The contacts query runs on a new thread, and only the dialog is built back on the UI
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<ECContacts> contacts = ContactsPatientsSqlManager.getPersonalContacts();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showPatientsDialog(contacts);
					}
				});
			}
		}).start();
	}

	private void showPatientsDialog(final List<ECContacts> contacts) {
		// The activity may have closed while the query ran, and Android cannot show a dialog for a
		// finished activity, so the method returns.
		if (isFinishing()) {
			return;
		}
		if (contacts == null || contacts.isEmpty()) {
			ToastUtil.showMessage(R.string.qunaire_no_patient);
			return;
		}
		String[] names = new String[contacts.size()];
		for (int i = 0; i < names.length; i++) {
			ECContacts contact = contacts.get(i);
			names[i] = StringUtils.isEmpty(contact.getOwnRemark()) ? contact.getNickname() : contact.getOwnRemark();
		}
		// The multi-choice listener and the send button share this array, which starts all false:
		// the listener writes it and the send button reads it.
		final boolean[] checked = new boolean[names.length];
		new AlertDialog.Builder(this)
				.setTitle(R.string.qunaire_choose_patient)
				.setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						checked[which] = isChecked;
					}
				})
				.setNegativeButton(R.string.dialog_btn_cancel, null)
				.setPositiveButton(R.string.questionnaire_send, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						List<ECContacts> chosen = new ArrayList<ECContacts>();
						for (int i = 0; i < checked.length; i++) {
							if (checked[i]) {
								chosen.add(contacts.get(i));
							}
						}
						// Index i of checked matches index i of contacts, because names was built
						// in the same order.
						sendToPatients(chosen);
					}
				}).show();
	}

	private void sendToPatients(List<ECContacts> chosen) {
		if (chosen.isEmpty() || !checkNetWork()) {
			return;
		}
		// The counters are reset before any request starts, so replies are counted only against
		// this send.
		pendingSends = chosen.size();
		sentCount = 0;
		showDialog();
		for (ECContacts contact : chosen) {
			// Each chosen patient gets a separate request, keyed by the contact id, with status 2
			// for a single chat.
			APIService.getInstance().reqDocQunSin(this, contact.getContactid(), CHAT_TYPE_PEER, surveyId,
					new HttpHandler() {
						@Override
						public void onEnd(String code, String message, JSONObject resultJo) {
							super.onEnd(code, message, resultJo);
							onPatientSent("000".equals(code));
						}

						@Override
						public void onFailure(String errorCode, String errorMsg) {
							super.onFailure(errorCode, errorMsg);
							onPatientSent(false);
						}
					});
		}
	}

	private void onPatientSent(boolean success) {
		if (success) {
			sentCount++;
		}
		pendingSends--;
		// Every reply, success or failure, counts down, and only the last one closes the dialog
		// and shows the count. Example: with 3 chosen, 2 succeeding and 1 failing, the toast shows
		// 2 after the third reply.
		if (pendingSends <= 0) {
			hideDialog();
			ToastUtil.showMessage(getString(R.string.qunaire_send_count, sentCount));
		}
	}
}
