/*
 * Lets the user edit the free-text goodAt value received through the intent. It submits through
 * UserManager.updateInformation only when the text changed, and returns it with RESULT_OK once the
 * "goodAtSuccess" EventBus event arrives. EventBus registration runs from initData to onDestroy.
 */
package com.welnetro.doctor.ui.me.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.user.UserManager;
import de.greenrobot.event.EventBus;

public class ModifyGoodAtActivity extends BaseActivity {
	public static final String TAG = "ModifyGoodAtActivity";
	public static final String MODIFYGOODATSTRING = "ModifyGoodAtActivity";
	private TitleViewBlue title;
	private EditText goodAtEditText;
	private String goodAtString;
	/**
	 * Last submitted text. onEventMainThread returns it, so it must be set before the request is
	 * sent.
	 */
	private String goodAtEditTextString;


	@Override
	protected void initData() {
		EventBus.getDefault().register(this);
		if(getIntent().hasExtra(MODIFYGOODATSTRING)){
			goodAtString = getIntent().getStringExtra(MODIFYGOODATSTRING);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_modify_good_at;
	}

	@Override
	protected void initView() {
		title = (TitleViewBlue) findViewById(R.id.title);
		goodAtEditText = (EditText) findViewById(R.id.goodAt);
		if(!StringUtils.isEmpty(goodAtString)){
			goodAtEditText.setText(goodAtString);
			goodAtEditText.setSelection(goodAtString.length());
		}
		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
			
			@Override
			public void onRightClick(int index) {
				goodAtEditTextString = goodAtEditText.getText().toString();
				// Unchanged input, or empty input over an empty original, just closes. Clearing a
				// non-empty value still sends a request.
				if ((StringUtils.isEmpty(goodAtString) && StringUtils.isEmpty(goodAtEditTextString)) 
						|| (!StringUtils.isEmpty(goodAtString)  && goodAtString.equals(goodAtEditTextString))){
					finish();
				} else {
					if (!checkNetWork()) {
						return;
					}
					showDialog();
					// The value goes in the eighth argument. The trailing names match the events
					// handled in onEventMainThread.
					UserManager.getInstance().updateInformation(null, null, null, null, null, null,
							null, goodAtEditTextString, null, null,
							"goodAtSuccess", "goodAtError");
				}
			}
			
			@Override
			public void OnLeftClick(int index) {
				finish();
			}
		});
	}
	
	/**
	 * Any string event hides the dialog. On success, the result uses the same key as the incoming
	 * extra.
	 */
	public void onEventMainThread(String event) {
		if (event.equals("goodAtSuccess")) {
			Intent intent = new Intent();
			
			intent.putExtra(MODIFYGOODATSTRING, goodAtEditTextString);
			setResult(Activity.RESULT_OK, intent);
			ToastUtil.showMessage("修改成功");
			finish();
		} else if (event.equals("goodAtError")) {
			ToastUtil.showMessage("提交失败");
		}
		hideDialog();
	}

	@Override
	protected void refreshData() {
		
	}

}
