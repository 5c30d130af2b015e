/*
 * Shows an about screen whose label joins a fixed app name, two spaces and the client version name
 * from StatUtils, and whose left title button closes the screen.
 */
package com.welnetro.doctor.ui.me.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.common.http.StatUtils;

public class AboutActivity extends BaseActivity {
	private TextView appName;
	private String versionName;
	private TitleViewBlue title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appName=(TextView) findViewById(R.id.appName);
		versionName=StatUtils.getClientVerName();
		// The version name is read once on creation, so the label keeps that value for the life of
		// the screen.
		appName.setText("医瘤助手"+"  "+versionName);
		title=(TitleViewBlue) findViewById(R.id.title);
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
	protected int getLayoutID() {
		return R.layout.activity_about;
	}

	@Override
	protected void initView() {
		
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void refreshData() {
		
	}

}
