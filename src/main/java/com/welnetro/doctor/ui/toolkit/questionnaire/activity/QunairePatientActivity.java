/*
 * Lists the questionnaires one patient has received, through reqQunairPaHiList, with each row
 * showing whether it was filled in, and opens one without a send button.
 */
package com.welnetro.doctor.ui.toolkit.questionnaire.activity;

import android.content.Intent;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.ui.toolkit.questionnaire.bean.QuestionnaireInfo;

/**
 * 某位患者（extra patientId）收到过的问卷和填写情况（APIService.reqQunairPaHiList）；
 * 点一份只读打开 QuestionnaireActivity。
 */
public class QunairePatientActivity extends QunaireBaseActivity {

	private String patientId;

	@Override
	protected void initData() {
		// Passed unchanged to every page request.
		patientId = getIntent().getStringExtra("patientId");
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_qunair_patient;
	}

	@Override
	protected void requestPage(int pageNum, int pageSize, HttpHandler handler) {
		APIService.getInstance().reqQunairPaHiList(this, patientId, pageNum, pageSize, handler);
	}

	@Override
	protected boolean showState() {
		return true;
	}

	@Override
	protected void onQunaireClick(QuestionnaireInfo info) {
		Intent intent = new Intent(this, QuestionnaireActivity.class);
		intent.putExtra("QuestionnaireInfo", info);
		// With isShowSendBtn false and no chat extras, QuestionnaireActivity only displays the
		// page, and shows the patient's answers when the info has a replyId.
		intent.putExtra("isShowSendBtn", false);
		startActivity(intent);
	}
}
