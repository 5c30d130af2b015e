/*
 * Lets the user create a new template (a name plus content) or edit an existing one. initData
 * picks the mode: a "model" extra sets flag to 1 and copies that model's name, content, id and
 * common-module value into fields, otherwise a blank Model is used with flag 0. initView reads
 * flag and those fields, so initData has to run before it. The right title button validates the
 * input and then calls addModel or updateModel. Each request shows a progress dialog and closes
 * the screen only when the server's "msg" equals the expected success text.
 */
package com.welnetro.doctor.ui.me.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.LogUtil;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.me.bean.Model;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class AddModelActivity extends BaseActivity {
	private static final String TAG = "AddModelActivity";
	private Model model;
	private TitleViewBlue title;
	private EditText modelNameView;
	private EditText modelContentView;
	private String modelName;
	private String modelContent;
	private String commonModule;
	/**
	 * 0 means add mode and 1 means edit mode; only initData changes it.
	 */
	private int flag = 0;
	/**
	 * Only set in edit mode, and sent back with updateModel to identify the template.
	 */
	private int modelId;
	/**
	 * A message with what == 1 puts the current modelContent field back into the content box;
	 * other codes are ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				modelContentView.setText(modelContent);
				break;
			}
		}
	};

	private void addModel() {
		// With no network the request is never sent and no dialog is shown.
		if (NetWorkUtils.checkNetWork(true)) {
			LogUtil.d(TAG, "modelName=" + modelName);
			LogUtil.d(TAG, "modelContent=" + modelContent);
			showDialog();
			MobclickAgent.onEvent(AddModelActivity.this,"tool_templet_add_finish");
			APIService.getInstance().requestAddModel(this, modelContent, modelName,
					new HttpHandler() {
						@Override
						public void onEnd(String code, String message, JSONObject resultJo) {

							String response = resultJo.optString("msg");
							hideDialog();
							// On any other "msg" value the dialog closes but the screen stays open
							// with no toast.
							if ("新增成功".equals(response)) {
								finish();
							}
						}

						@Override
						public void onFailure(String code, String message) {
							super.onFailure(code, message);
							// The failure toast includes the server code so the user sees why the
							// add failed.
							ToastUtil.showMessage("服务器未连接成功，添加失败("+code+")");
							hideDialog();

						}

					});
		}
	}
	
	
	private void updateModel(){
		if(NetWorkUtils.checkNetWork(true)){
			showDialog();
			APIService.getInstance().requestUpdateModel(this, modelContent, modelName, modelId, commonModule, new HttpHandler(){
			@Override
			public void onEnd(String code,String message,JSONObject results){
				String response = results.optString("msg");
				hideDialog();
				if("更新成功".equals(response)){
					finish();
				}
			}
		@Override
		public void onFailure(String code,String message){
			super.onFailure(code, message);
			hideDialog();
			ToastUtil.showMessage("服务器未连接成功，更新失败("+code+")");
			LogUtil.d(TAG, "popupAlert!");
		}
		});
		}
	}

	/**
	 * Code 1 means an empty title, 2 means the title is too long, and any other value falls
	 * through to the content-length message.
	 */
	private void popupAlertDialog(int n) {
		String content="";
		switch(n){
		case 1:
			content="模板标题不能为空";
			break;
		case 2:
			content="模板标题不能超过20个字";
			break;
		default:
			content="模板内容不能超过200个字";
			break;				
		}
		ToastUtil.showMessage(content);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if (intent.hasExtra("model")) {
			model = intent.getParcelableExtra("model");
			flag = 1;
			modelName = model.getModelName();
			modelContent = model.getModelContent();
			modelId=model.getModelId();
			commonModule=model.getCommonModule();
		} else {
			model = new Model();
		}
	}

	@Override
	protected int getLayoutID() {
		return R.layout.add_model;
	}

	@Override
	protected void initView() {
		title=(TitleViewBlue) findViewById(R.id.title);
		modelNameView=(EditText)findViewById(R.id.model_name);
		modelContentView=(EditText)findViewById(R.id.model_content);
		if (flag == 1) {
			modelNameView.setText(modelName);
			modelContentView.setText(modelContent);
			title.setTitleString("修改模板");
		}
		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
			
			@Override
			public void onRightClick(int id) {
				// Both boxes are read and copied into model before validation, so model holds the
				// typed text even when the checks below reject it.
				modelName=modelNameView.getText().toString();
				modelContent=modelContentView.getText().toString();
				model.setModelName(modelName);
				model.setModelContent(modelContent);
				if(StringUtils.isEmpty(modelName)){
					popupAlertDialog(1);
				}else if(modelName.length()>20){
					popupAlertDialog(2);
				}else if(modelContent.length()>200){
					popupAlertDialog(3);
				}else if(flag==0){
					addModel();
				}else if(flag==1){
					updateModel();
				}
			}
			
			@Override
			public void OnLeftClick(int id) {
				finish();
			}
		});
	}

	@Override
	protected void refreshData() {

	}

}
