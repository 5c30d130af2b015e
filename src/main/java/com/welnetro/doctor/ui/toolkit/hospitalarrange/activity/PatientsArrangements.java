/*
 * Editor for creating, changing or deleting one hospital arrangement for a patient. The
 * "HPATIENTS" extra opens a new arrangement, and the "HospitalArrange" extra opens an existing one
 * with its date, text and delete button. The chosen date is held twice: dataToSer is sent to the
 * server, and data is the display text with the weekday. It is set from today, from the existing
 * arrangement, from the 7/14/21/28-day buttons or from the date picker. Saving, or deleting after
 * a confirm dialog, sets RESULT_OK and finishes on code "000", which makes the history screen
 * reload.
 */
package com.welnetro.doctor.ui.toolkit.hospitalarrange.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.DateUtil;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.contact.wight.SortModel;
import com.welnetro.doctor.ui.health.CaseDateSelectActivity;
import com.welnetro.doctor.ui.toolkit.hospitalarrange.bean.HospitalArrangeBean;

import org.json.JSONObject;

/**
 * 病人安排页面
 */
public class PatientsArrangements extends BaseActivity implements View.OnClickListener{
	private TextView patientsName,chooseData;
	private EditText arrangementEditText;
	private HospitalArrangeBean mHospitalArrange;
	private LinearLayout AddDay,sevenDay,fourteenDay,twentyOneDay,twentyEightDay;
	private RelativeLayout timeRl;
	private TitleViewBlue title;
	private Button delArrangement;
	
	/**
	 * dataToSer is the bare date used for the server and the picker; data is the same date
	 * followed by three spaces and its weekday.
	 */
	private String data,dataToSer,mPatientsId;//病人的ID
	private SortModel contacts;
	
	private boolean needShowDelBtn;//是否为编辑已有安排(显示删除按钮)
	
	private View dissolutionGroupView;//弹出框布局
	private AlertDialog builder;
	
	@Override
	protected void initData() {
		Intent intent =getIntent();
		if(intent.hasExtra("HPATIENTS")){
			Bundle bundle =  getIntent().getExtras();
			contacts = (SortModel) bundle.getSerializable("HPATIENTS");
			mPatientsId = contacts.getPatientsId();
		}
		// If both extras arrive, initView takes the new-arrangement branch because contacts is
		// set, but needShowDelBtn is still true, so saving sends the existing stateId and
		// remindId.
		if(intent.hasExtra("HospitalArrange")){
			Bundle bundle =  getIntent().getExtras();
			mHospitalArrange = (HospitalArrangeBean) bundle.getSerializable("HospitalArrange");
			mPatientsId = mHospitalArrange.getUserId();
			needShowDelBtn = true;
		}
	}

	@Override
	protected int getLayoutID() {
		return R.layout.acitvity_patitents_arrangement;
	}

	@Override
	protected void initView() {
		ViewAttacher.attach(this);
		// Edit mode. chooseData is first set without the spacing and is then overwritten by data
		// at the end of initView.
		if(contacts == null && mHospitalArrange != null){
			patientsName.setText(mHospitalArrange.getPatientsName());
			String arrangedata = mHospitalArrange.getDate();
			chooseData.setText(new StringBuilder().append(arrangedata).append(DateUtil.getWeek(arrangedata)).toString());
			arrangementEditText.setText(mHospitalArrange.getContent());
			AddDay.setVisibility(View.GONE);
			delArrangement.setVisibility(View.VISIBLE);
			delArrangement.setOnClickListener(this);
			
			//按时间天的形式保存数据
			dataToSer = mHospitalArrange.getDate();
			data = new StringBuilder().append(dataToSer).append("   ").append(DateUtil.getWeek(dataToSer)).toString();
		}else if(contacts != null){
			
			patientsName.setText(contacts.getName());
			delArrangement.setVisibility(View.GONE);
			//按时间天的形式保存数据
			dataToSer = DateUtil.getDateStr(0);
			data = new StringBuilder().append(dataToSer).append("   ").append(DateUtil.getWeek(dataToSer)).toString();
		}
		
		sevenDay.setOnClickListener(this);
		fourteenDay.setOnClickListener(this);
		twentyOneDay.setOnClickListener(this);
		twentyEightDay.setOnClickListener(this);
		timeRl.setOnClickListener(this);
		
		//弹出确认框
		builder = new AlertDialog.Builder(this).create();
		builder.setCanceledOnTouchOutside(true);
		dissolutionGroupView = LayoutInflater.from(this).inflate(R.layout.dialog_group_jiesan, null);
		TextView titleText =(TextView) dissolutionGroupView.findViewById(R.id.titleText);
		TextView statementText = (TextView) dissolutionGroupView.findViewById(R.id.statement_text);
		Button jiesanjujue = (Button) dissolutionGroupView.findViewById(R.id.jiesanjujue);
		Button jiesantongyi = (Button) dissolutionGroupView.findViewById(R.id.jiesantongyi);
		titleText.setText("删除日程");
		statementText.setText("确认要删除住院安排?");
		
		jiesanjujue.setOnClickListener(this);
		jiesantongyi.setOnClickListener(this);
		
		// the shared layout's title has no save button and its own confirm button belongs to PatientsArrangementsActivity
		title.setRightBtnValue("保存", null, 0);
		findViewById(R.id.addArrangement).setVisibility(View.GONE);
		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
			
			@Override
			public void onRightClick(int tag) {
				// A new arrangement sends an empty stateId and remindId; an edit sends the stored
				// ones, and newRemind later uses the remindId to choose its toast.
				if(!needShowDelBtn){
					newRemind("","");
				}else{
					newRemind(String.valueOf(mHospitalArrange.getStateId()),mHospitalArrange.getRemindId());
				}
			}
			
			@Override
			public void OnLeftClick(int tag) {
				PatientsArrangements.this.finish();
			}
		});
		
		chooseData.setText(data);
	}

	@Override
	protected void refreshData() {

	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // Only a result from the date picker (request 1) with data changes the date; a cancelled
		 // pick leaves the previous date.
		 if(1==requestCode&&resultCode==RESULT_OK&&data!=null)   
	        {   
			 	   // The picker returns date, which becomes both the display date and the
			 	   // date sent to the server.
			 	   this.data = data.getExtras().getString("date");
			 	   dataToSer = this.data;
			 	   String week = DateUtil.getWeek(this.data);
				   chooseData.setText(new StringBuilder().append(this.data).append("   ").append(week).toString());
	        }
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.timeRl://时间选择
			Intent dataChooseIntent = new Intent(PatientsArrangements.this, CaseDateSelectActivity.class);
			// Passes the current server-format date under "date"; the picker's answer comes back
			// in onActivityResult.
			dataChooseIntent.putExtra("date", dataToSer);
			 startActivityForResult(dataChooseIntent, 1); 
			break;
		case R.id.sevenDay://7天以后
			// Each quick button recomputes both fields from an offset, e.g. 14 gives
			// getDateStr(14) plus "   " and its weekday as the display text.
			dataToSer = DateUtil.getDateStr(7);
			data = new StringBuilder().append(dataToSer).append("   ").append(DateUtil.getWeek(dataToSer)).toString();
			chooseData.setText(data);
			break;
		case R.id.fourteenDay://14天以后
			dataToSer = DateUtil.getDateStr(14);
			data = new StringBuilder().append(dataToSer).append("   ").append(DateUtil.getWeek(dataToSer)).toString();
			chooseData.setText(data);
			break;
		case R.id.twentyOneDay://21天以后
			dataToSer = DateUtil.getDateStr(21);
			data = new StringBuilder().append(dataToSer).append("   ").append(DateUtil.getWeek(dataToSer)).toString();
			chooseData.setText(data);
			break;
		case R.id.twentyEightDay://28天以后
			dataToSer = DateUtil.getDateStr(28);
			data = new StringBuilder().append(dataToSer).append("   ").append(DateUtil.getWeek(dataToSer)).toString();
			chooseData.setText(data);
			break;
		case R.id.delArrangement://删除安排
			// The guard keeps a second tap from showing the dialog again while it is open.
			if(!builder.isShowing()){
				builder.setView(dissolutionGroupView);
				builder.show();
			}
			break;
		case R.id.jiesanjujue://取消删除
			builder.dismiss();
			break;
		case R.id.jiesantongyi://确认删除
			// The dialog is not dismissed here; on success the activity finishes instead.
			updateOneRemind();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 新建排期/编辑住院排期
	 * 
	 * @param stateId
	 * @param remindId
	 */
	public void newRemind(String stateId,String remindId){
		if(checkNetWork()){
			// The content is sent exactly as typed and may be empty.
			APIService.getInstance().newRemind(this, mPatientsId, dataToSer, arrangementEditText.getText().toString(),stateId ,remindId , "0", new HttpHandler() {
				public void onEnd(String code, String message, JSONObject resultJo) {
					super.onEnd(code, message, resultJo);
					//000操作成功100操作失败
					if("000".equals(code)){
						// An empty remindId means a create, otherwise an edit, which only changes
						// the toast text.
						if(StringUtils.isEmpty(remindId)){
							ToastUtil.showMessage("新建成功");
						}else{
							ToastUtil.showMessage("修改成功");
						}
						// RESULT_OK is what makes the history screen reload and notify its
						// callback.
						setResult(RESULT_OK);
						PatientsArrangements.this.finish();
					}else if("100".equals(code)){
						
					}
				};		
				@Override
				public void onFailure(String error_code, String error_message) {
					super.onFailure(error_code, error_message);
				}
			});
		}
	}
	
	/**
	 * 删除住院排期
	 */
	public void updateOneRemind(){
		if(checkNetWork()){
			// Operation code "2" with an empty state removes the arrangement; it relies on
			// mHospitalArrange, which only edit mode provides.
			APIService.getInstance().updateOneRemind(this, mHospitalArrange.getRemindId(), "2","", new HttpHandler() {
				public void onEnd(String code, String message, JSONObject resultJo) {
					super.onEnd(code, message, resultJo);
					hideDialog();
					//000操作成功100操作失败
					if("000".equals(code)){
						ToastUtil.showMessage("删除成功");
						setResult(RESULT_OK);
						PatientsArrangements.this.finish();
					}
				};		
				public void onError() {				
					super.onError();
					hideDialog();
				}
			});
		}
	}
}
