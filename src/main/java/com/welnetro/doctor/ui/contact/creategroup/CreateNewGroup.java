/*
 * Creates a group from a typed name and then hands off to AddDoctor. A click on the create button,
 * when not throttled, requires a non-empty name of at least two characters, then shows a dialog
 * and calls requestCreateNewGroup. On a "success" result the returned id and name are saved
 * locally as a GroupsBean, and AddDoctor is started with the id under GROUPID. A "changeGroupName"
 * broadcast is then sent and this screen closes. onFailure, onError and onFinish each hide the
 * dialog.
 */
package com.welnetro.doctor.ui.contact.creategroup;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.storage.GroupSqlManagerNew;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.group.bean.GroupsBean;
import com.welnetro.doctor.ui.user.UserManager;
import com.yuntongxun.ecsdk.im.ECGroup;

import org.json.JSONObject;

//协作组中的创建群组
public class CreateNewGroup extends BaseActivity implements View.OnClickListener {
	public TitleViewBlue title;
	public EditText groupName;
	public Button creatGroupName;
	public Button saveGroupName;
	public final static String GROUPBEAN = "groupBean";
	/**
	 * The extra key that AddDoctor reads back as "groupid".
	 */
	public final static String GROUPID="groupid";
	@Override
	protected void initData() {


	}

	@Override
	protected void refreshData() {


	}

	@Override
	protected int getLayoutID() {

		return R.layout.activity_create_new_group;
	}

	@Override
	protected void initView() {

		ViewAttacher.attach(this);
		creatGroupName.setVisibility(View.VISIBLE);
		creatGroupName.setOnClickListener(this);
		saveGroupName.setOnClickListener(this);
		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
			@Override
			public void onRightClick(int id) {

			}

			@Override
			public void OnLeftClick(int id) {

				finish();

			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.creatGroupName:
			
			// The throttle check comes before validation, so a blocked click shows no message at
			// all.
			if(isClickBlocked()){
				return;
			}
		    String Name= groupName.getText().toString();   
			if(StringUtils.isEmpty(Name)){
				ToastUtil.showMessage("群组名称不可为空");
				return;
			}
			// length() counts UTF-16 units, so "a" is rejected while "ab" or a two-character
			// Chinese name passes.
			if(Name.length()<2)
			{
				ToastUtil.showMessage("群组名称至少为2个字");
				return;
			}
			showDialog();
			// The saved login phone is sent as the creator's identity.
			APIService.getInstance().requestCreateNewGroup(this,UserManager.getInstance().getSavePhone(),Name,"1","","1", new HttpHandler() {

			@Override
				public void onEnd(String code, String message, JSONObject responseJo) {
	
					super.onEnd(code, message, responseJo);
					// opt returns the raw value. Calling equals on the literal gives false when
					// "result" is absent, and the value must be exactly the string success.
					if("success".equals(responseJo.opt("result"))){
						String groupId=responseJo.optString("rlGroupId");
						String groupName=responseJo.optString("groupName"); 
						GroupsBean g =new GroupsBean();
		                g.setGroupId(groupId);
		                g.setName(groupName);
		                // The group is stored locally with AUTO_JOIN permission, group type 1 and
		                // owner "1", and it is linked to the current user's saved id.
		                g.setPermission(ECGroup.Permission.AUTO_JOIN);
		                g.setGroupType(1);
		                g.setOwner("1");
		                g.setDoctorid(UserManager.getInstance().getSaveID());
		                ToastUtil.showMessage("群创建成功");
						GroupSqlManagerNew.insertGroup(g, true, false);
						//当创建群组成功后，直接到添加医生的页面
						Intent intent= new Intent(CreateNewGroup.this,AddDoctor.class);
	        			// The keyboard is hidden before this screen is left.
	        			hideInputMethod(CreateNewGroup.this);
	        			intent.putExtra(GROUPID, groupId);
	        			startActivity(intent);
	        			// The change is announced with a broadcast on the "changeGroupName" action
	        			// to any registered receiver.
	        			Intent intents=new Intent("changeGroupName");
	            		sendBroadcast(intents);
	        			// Finishing removes this screen from the back stack, so going back from
	        			// AddDoctor does not return to it.
	        			finish();
					}    
				}
				
				@Override
				public void onFailure(String errorCode, String errorMessage) {
					super.onFailure(errorCode, errorMessage);
					ToastUtil.showMessage("群创建失败");
					hideDialog();
				}
				
				@Override
				public void onError() {
					super.onError();
					ToastUtil.showMessage("群创建失败");
	      			hideDialog();
	      		}
				@Override
				public void onFinish() {
					super.onFinish();
					hideDialog();
				}
			});

			break;


		default:
			break;
		}

	}

}
