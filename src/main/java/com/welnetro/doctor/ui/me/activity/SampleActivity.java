/*
 * Shows one sample certificate picture, chosen by an integer intent extra, and closes when the
 * title's left button is tapped. The caller puts 1, 2 or 3 under IMAGE to pick the work, practice
 * or qualification drawable; any other value, or no extra, leaves the image view as the layout
 * defines it.
 */
package com.welnetro.doctor.ui.me.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;

/**
* 【认证】--认证示例
*/ 
public class SampleActivity extends BaseActivity{
	/**
	 * Extra key; its value must be an int, read with a default of 0, which matches none of the
	 * constants.
	 */
	static final String IMAGE = "com.welnetro.doctor.ui.me.activity.SampleActivity.image";
	
	static final int WORK_CERTIFICATION = 1;
	static final int PRACTICE_CERTIFICATION = 2;
	static final int QULIFICATION_CERTIFICATION = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView img = (ImageView) findViewById(R.id.img);
		TitleViewBlue title = (TitleViewBlue) findViewById(R.id.title);
		Intent intent = getIntent();
		if(intent!=null && intent.hasExtra(IMAGE)){
			int whichImg = intent.getIntExtra(IMAGE, 0);
			if(whichImg==WORK_CERTIFICATION){
				img.setImageResource(R.drawable.work_certification);
				
			}else if(whichImg==PRACTICE_CERTIFICATION){
				img.setImageResource(R.drawable.practice_certification);
				
			}else if(whichImg==QULIFICATION_CERTIFICATION){
				img.setImageResource(R.drawable.qulification_certification);
				
			}
		}
		
		// Only the left button acts; the right one is ignored.
		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
			@Override
			public void onRightClick(int id) {
			}
			
			@Override
			public void OnLeftClick(int id) {
				SampleActivity.this.finish();
			}
		});
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_sample;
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
