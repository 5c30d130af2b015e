/*
 * Edits the remark a doctor keeps on a patient and saves it to the server. The title's right
 * button copies the text field into remarkText and calls updateRemark, which validates and sends
 * it. On success it also writes the remark to local storage, returns it to the caller and
 * broadcasts a change. The clear button only empties the field; nothing is saved until the right
 * button is pressed.
 */
package com.welnetro.doctor.ui.contact.patients;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.storage.ContactsPatientsSqlManager;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.user.UserManager;

import org.json.JSONObject;

public class RemarkActivity extends BaseActivity{

	private TitleViewBlue title;
	private EditText remark;
	private ImageView clearBtn;
	/**
	 * Starts as the "remark" extra shown in the field and is overwritten with the edited text just
	 * before each save.
	 */
	private String remarkText;
	private String patientId;
	
	@Override
	protected void initData() {
		patientId = getIntent().getStringExtra("patientId");
		remarkText = getIntent().getStringExtra("remark");
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_remark;
	}

	@Override
	protected void initView() {
		ViewAttacher.attach(this);
		remark.setText(remarkText);
		
		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {

			@Override
			public void onRightClick(int type) {
				remarkText = remark.getText().toString();
				updateRemark();
			}

			@Override
			public void OnLeftClick(int type) {
				finish();
			}
		});
		clearBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				remark.setText("");
			}
		});
	}

	@Override
	protected void refreshData() {

	}
	
	private void updateRemark() {
		// Checks run in order: network, then blank text, then length. The limit counts the
		// untrimmed text, so 18 letters plus 3 spaces, 21 characters in all, is rejected.
		if (!NetWorkUtils.checkNetWork(true)) {
			return;
		}
		if (remarkText == null || TextUtils.isEmpty(remarkText.trim())) {
			ToastUtil.showMessage("备注不能为空");
			return;
		}
		if(remarkText.length() > 20){
			ToastUtil.showMessage("备注不能超过20个字符");
			return ;
		}
		showDialog();
		String doctorId = UserManager.getInstance().getSaveID();
		APIService.getInstance().updatePatientRemark(this,doctorId,patientId,remarkText,
				new HttpHandler() {

					@Override
					public void onEnd(String code, String message,
							JSONObject resultJo) {
						super.onEnd(code, message, resultJo);
						// With "000" the save counts only when result is "success". Any other
						// result, and any code other than the two below, shows nothing.
						if(code.equals("000"))
						{
							String result = resultJo.optString("result");
							if("success".equals(result))
							{
								ToastUtil.showMessage("备注更改成功");
								ContactsPatientsSqlManager.updateRamark(patientId, remarkText);
								Intent intent = new Intent();
								intent.putExtra("remark", remarkText);
								RemarkActivity.this.setResult(RESULT_OK, intent);
								finish();
								// Sent with only an action and no extras, so receivers learn that
								// something changed but not which patient or remark.
								sendPatientInfoUpdateBroadcast();
							}
						}else if(code.equals("2002")){
							ToastUtil.showMessage("医患关系不存在");
						}else if(code.equals("1001")){
							ToastUtil.showMessage("服务器1001");
						}
					}
					
					@Override
					public void onError() {
						ToastUtil.showMessage("更改备注未成功");
					}


					@Override
					public void onFinish() {
						hideDialog();
						super.onFinish();
					}
				});
	}
	
	private void sendPatientInfoUpdateBroadcast(){

		Intent intent = new Intent();
		intent.setAction("changeGroupName");
		sendBroadcast(intent);
	}
}
