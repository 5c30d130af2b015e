/*
 * Shows one schedule reminder passed in through the intent and lets the user either confirm it or
 * delete it on the server. onCreate runs initView before initData because initData writes into the
 * text views that initView looks up. Both server actions report success the same way: setResult
 * with a "motion" code (1 for delete, 2 for confirm) and the list position taken from the intent,
 * then finish. A "fail" result or an unreachable server shows a warning dialog and leaves the
 * screen open. Tapping either notification row flips its switch, and confirm() sends both switch
 * states with the request.
 */
package com.welnetro.doctor.ui.me.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.view.TitleView;
import com.welnetro.doctor.ui.me.bean.Shedule;
import com.welnetro.doctor.ui.toolkit.hospitalarrange.HospitalArrangeAndCalendarActivity;

import org.json.JSONObject;

public class ConfirmActivity extends Activity implements View.OnClickListener{
	
		public static final String TAG = ConfirmActivity.class.getSimpleName();
		
		/**
		 * -1 means the intent had no "position" extra; the value is passed back unchanged in the
		 * result intent so the caller can find the item.
		 */
		private int position = -1;
	
		private Button titleBack;
		
		private RelativeLayout deleteSchedule;
		
		private TextView name, dateView, describe;
		
		private Button confirmView;
		
		private RelativeLayout appInform;
		
		private RelativeLayout messageInform;
		
		private Switch appInformSwitch;
		
		private Switch messageInformSwitch;
		
		private String date, patient, content, updateTime;
		
		/**
		 * remindId identifies the schedule in both the delete and the confirm request; a confirm
		 * value of 1 marks an already-confirmed schedule.
		 */
		private int remindId, docId, userId, confirm;
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_confirm);
			// Order matters: initData writes to dateView, name, describe and confirmView, which
			// stay null until initView has found them.
			initView();
			initData();
		}

		private void initData() {
			Intent intent = getIntent();
			position = intent.getIntExtra("position", -1);
			// The caller must supply a Shedule under "shedule"; its fields are stored here so the
			// later server requests can use them.
			Shedule shedule = (Shedule)intent.getExtras().getParcelable("shedule");
			patient = shedule.getPatient();
			date = shedule.getDate();
			content = shedule.getContent();
			remindId = shedule.getRemindId();
			userId = shedule.getUserId();
			docId = shedule.getDocId();
			confirm = shedule.getConfirm();
			updateTime = shedule.getUpdateTime();
			
			dateView.setText(date);
			name.setText(patient);
			describe.setText(content);
			
			// An already-confirmed schedule hides the confirm button; INVISIBLE keeps the space it
			// takes in the layout.
			if(confirm == 1){
				confirmView.setVisibility(View.INVISIBLE);
			}
		}

		private void initView() {
			TitleView titleView = (TitleView)findViewById(R.id.title);
			titleBack = titleView.getLeftButton(0);
			deleteSchedule = titleView.getRightBtnContainer(0);
			name = (TextView)findViewById(R.id.patient_name);
			dateView = (TextView)findViewById(R.id.date_content);
			describe = (TextView)findViewById(R.id.describe_content);
			confirmView = (Button)findViewById(R.id.confirm);
			appInform = (RelativeLayout)findViewById(R.id.app_inform);
			messageInform = (RelativeLayout)findViewById(R.id.message_inform);
			appInformSwitch = (Switch)findViewById(R.id.app_inform_switch);
			// Default states are app notification on and message notification off; confirm() reads
			// these states when it builds its flags.
			appInformSwitch.setChecked(true);
			messageInformSwitch = (Switch)findViewById(R.id.message_inform_switch);
			messageInformSwitch.setChecked(false);
			
			dateView.setOnClickListener(this);
			confirmView.setOnClickListener(this);
			appInform.setOnClickListener(this);
			messageInform.setOnClickListener(this);
			// The left title button closes the screen without setting a result; the right
			// container opens the delete confirmation.
			titleView.setOnTitleClickListener(new TitleView.OnTitleClickListener() {
				
				@Override
				public void OnLeftClick(int position) {
					finish();
				}
			
				@Override
				public void onRightClick(int position) {
					confirmToDeleteSchedule();
				}
			});
		}
		
		@Override
		public void onClick(View view) {
			// Clicks on the rows toggle the matching switch, so the whole row works as the
			// switch's touch target.
			switch (view.getId()) {
			case R.id.app_inform:
				if(appInformSwitch.isChecked())
					appInformSwitch.setChecked(false);
				else
					appInformSwitch.setChecked(true);
				break;
			case R.id.message_inform:
				if(messageInformSwitch.isChecked())
					messageInformSwitch.setChecked(false);
				else
					messageInformSwitch.setChecked(true);
				break;
			case R.id.confirm:
				confirm();
				break;
			}
		}

		/**删除提醒操作*/
		private void confirmToDeleteSchedule(){
			// The delete request is sent only from the positive button; the negative button does
			// nothing beyond closing the dialog.
			AlertDialog.Builder ab = new AlertDialog.Builder(ConfirmActivity.this);
			ab.setTitle("确认删除？");
			ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					APIService.getInstance().requestDeleteSchedule(ConfirmActivity.this, remindId, new HttpHandler(){
						
						@Override
						public void onEnd(String code, String message,
								JSONObject resultJo) {
							super.onEnd(code, message, resultJo);
							// optString returns "" when "result" is missing, so a reply that is
							// neither "success" nor "fail" leaves the screen open with no message.
							String response = resultJo.optString("result");
							if("success".equals(response)){
								Intent intent = new Intent(ConfirmActivity.this, HospitalArrangeAndCalendarActivity.class);
								intent.putExtra("motion", 1);
								intent.putExtra("position", position);
								setResult(Activity.RESULT_OK, intent);
								finish();
							}else if("fail".equals(response)){
								failToDeleteSchedule("删除失败");
							}
						}
						
						@Override
						public void onFailure(String code, String message) {
							super.onFailure(code, message);
							// onFailure handles a request that never got a server answer, which is
							// separate from a "fail" result.
							failToDeleteSchedule("服务器未连接成功，删除失败");
						}
					});
				}
			});
			ab.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			ab.show();
		}
		
		/**
		 * Builds a dialog with only a message and one dismiss button; confirm() also uses it for
		 * its errors.
		 */
		private void failToDeleteSchedule(String warnning){
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setMessage(warnning);
			ab.setPositiveButton("确定", null);
			ab.show();
		}
		
		/**确认复诊*/
		private void confirm() {
			// Each flag is "1" when its switch is on and empty otherwise; for example, app on and
			// message off sends ifApp "1" and ifMsg "".
			String ifApp = "";
			String ifMsg = "";
			if(appInformSwitch.isChecked())
				ifApp = "1";
			if(messageInformSwitch.isChecked())
				ifMsg = "1";
			/**向服务器发送请求*/
			APIService.getInstance().requestConfirm(this, remindId, userId, docId, date, 
					content, 1, ifApp, ifMsg, new HttpHandler() {
				
				// On "success", motion 2 and the original position go back to the caller and the
				// screen closes; on "fail", a warning appears and the screen stays open.
				@Override
				public void onEnd(String code, String message,
						JSONObject resultJo) {
					super.onEnd(code, message, resultJo);
					String response = resultJo.optString("result");
					if("success".equals(response)){
						Intent intent = new Intent(ConfirmActivity.this, HospitalArrangeAndCalendarActivity.class);
						intent.putExtra("motion", 2);
						intent.putExtra("position", position);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}else if("fail".equals(response)){
						failToDeleteSchedule("操作未成功");
					}
				}
				
				@Override
				public void onFailure(String code, String message) {
					super.onFailure(code, message);
					failToDeleteSchedule("服务器未连接成功，操作失败");
				}
			});
			
		}
}
