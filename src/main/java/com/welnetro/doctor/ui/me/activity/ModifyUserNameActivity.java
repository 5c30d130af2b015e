/*
 * Edits the user's name. The screen starts with the value from the intent extra, offers a clear
 * button while text exists, and submits through UserManager.updateInformation only for a changed,
 * non-empty name. The EventBus events named in that call come back to onEventMainThread, which
 * returns the new name with RESULT_OK or shows a failure toast. Registration in initData is paired
 * with unregistering in onDestroy.
 */
package com.welnetro.doctor.ui.me.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.user.UserManager;
import de.greenrobot.event.EventBus;

public class ModifyUserNameActivity extends BaseActivity {
	public static final String TAG = "ModifyUserNameActivity";
	
	public static final String MODIFYUSERNAMESTRING = "ModifyUserNameActivity";
	
	private TitleViewBlue title;
	private EditText mUserNameEditText;
	private ImageView clearBtn;
	private String userName;
	private String mUserNameString;

	@Override
	protected void initData() {
		if(getIntent().hasExtra(MODIFYUSERNAMESTRING)){
			mUserNameString = getIntent().getStringExtra(MODIFYUSERNAMESTRING);
		}
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_modify_user_name;
	}

	@Override
	protected void initView() {
		// The view fields are not assigned anywhere else in this class, so they depend on this
		// call having set them before use.
		ViewAttacher.attach(this);
		clearBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				userName = "";
				mUserNameEditText.setText(userName);
			}
		});
		if(!StringUtils.isEmpty(mUserNameString)){
			// userName starts as the original, so setUpNextBtnState below shows the clear button
			// for a prefilled name.
			userName = mUserNameString;
			mUserNameEditText.setText(mUserNameString);
			mUserNameEditText.setSelection(userName.length());
		}
		
		TextWatcher watcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				setUpNextBtnState(s.toString());
			}
		};
		mUserNameEditText.addTextChangedListener(watcher);
		// The watcher was added after setText, so the initial state has to be set here.
		setUpNextBtnState(userName);
		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
			
			@Override
			public void onRightClick(int index) {
				userName = mUserNameEditText.getText().toString();
				// For example, original "abc" edited to "abc" just closes, while original "abc"
				// edited to "" reaches the empty check below and shows a toast instead of sending.
				if ((StringUtils.isEmpty(mUserNameString) && StringUtils.isEmpty(userName) ) 
						|| (!StringUtils.isEmpty(mUserNameString)  && mUserNameString.equals(userName))){
					finish();
				} else if (StringUtils.isEmpty(userName)){
					ToastUtil.showMessage("姓名不可为空");
				} else {
					if (!checkNetWork()) {
						return;
					}
					showDialog();
					// The name travels in the first argument. The last two strings are the event
					// names handled in onEventMainThread.
					UserManager.getInstance().updateInformation(userName, null, null, null, null, null,
						null, null, null, null,
						"userNameSuccess", "userNameError");
				}
			}
			
			@Override
			public void OnLeftClick(int index) {
				finish();
			}
		});
	}
	
	private void setUpNextBtnState(String s){
		if (!StringUtils.isEmpty(s)) {
			clearBtn.setVisibility(View.VISIBLE);
		} else {
			clearBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The result uses the same key as the incoming extra. Every event, matched or not, hides the
	 * dialog.
	 */
	public void onEventMainThread(String event) {
		if (event.equals("userNameSuccess")) {
			Intent intent = new Intent();
			
			intent.putExtra(MODIFYUSERNAMESTRING, userName);
			setResult(Activity.RESULT_OK, intent);
			ToastUtil.showMessage("修改成功");
			
			finish();
		} else if (event.equals("userNameError")) {
			ToastUtil.showMessage("提交失败");
		}
		hideDialog();
	}

	@Override
	protected void refreshData() {
		
	}
	
}
