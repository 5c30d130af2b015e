/*
 * Lists all questionnaires through reqQunairList, without fill state, and opens one in
 * QuestionnaireActivity with its send button, passing on the chat extras this screen was started
 * with. When a send to the chat returns RESULT_OK and this screen was opened from a chat, it
 * closes as well.
 */
package com.welnetro.doctor.ui.toolkit.questionnaire.activity;

import android.content.Intent;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.ui.toolkit.questionnaire.bean.QuestionnaireInfo;

/**
 * 调查问卷列表（APIService.reqQunairList）。点一份打开 QuestionnaireActivity 查看，可从那里发送。
 * 从聊天进来时（extra isChatInto、recipients、chatType）发给该聊天，发送成功后回到聊天。
 */
public class QunaireListActivity extends QunaireBaseActivity {

	private static final int REQUEST_SEND = 1;

	private boolean isChatInto;
	private String recipients;
	private int chatType;

	@Override
	protected void initData() {
		Intent intent = getIntent();
		isChatInto = intent.getBooleanExtra("isChatInto", false);
		recipients = intent.getStringExtra("recipients");
		// The defaults match QuestionnaireActivity's, so passing the values on unchanged keeps the
		// same chat target.
		chatType = intent.getIntExtra("chatType", 1);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_qunairelist;
	}

	@Override
	protected void requestPage(int pageNum, int pageSize, HttpHandler handler) {
		APIService.getInstance().reqQunairList(this, pageNum, pageSize, handler);
	}

	@Override
	protected boolean showState() {
		return false;
	}

	@Override
	protected void onQunaireClick(QuestionnaireInfo info) {
		Intent intent = new Intent(this, QuestionnaireActivity.class);
		intent.putExtra("QuestionnaireInfo", info);
		intent.putExtra("isShowSendBtn", true);
		intent.putExtra("isChatInto", isChatInto);
		intent.putExtra("recipients", recipients);
		intent.putExtra("chatType", chatType);
		startActivityForResult(intent, REQUEST_SEND);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a chat entry closes here; a send to chosen patients does not set RESULT_OK, so the
		// list stays open.
		if (requestCode == REQUEST_SEND && resultCode == RESULT_OK && isChatInto) {
			finish();
		}
	}
}
