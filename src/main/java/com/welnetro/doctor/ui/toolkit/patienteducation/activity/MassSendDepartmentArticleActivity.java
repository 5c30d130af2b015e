/*
 * Hosts a MassSendDepartmentArticleFragment in the single-fragment layout under a "科室患教" title
 * bar. The left title button closes the screen, and the right one calls the fragment's
 * sendArticle.
 */
package com.welnetro.doctor.ui.toolkit.patienteducation.activity;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.toolkit.patienteducation.fragment.MassSendDepartmentArticleFragment;

public class MassSendDepartmentArticleActivity extends BaseActivity {

	/**
	 * Kept as a field because the title listener is created before the fragment and reads this
	 * field only when clicked.
	 */
	private MassSendDepartmentArticleFragment fragment;

	@Override
	protected void refreshData() {

	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_single_fragment;
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {
		TitleViewBlue title = (TitleViewBlue)findViewById(R.id.title);
		title.setTitleString("科室患教");
		title.setLeftBtnValue(null, getResources().getDrawable(R.drawable.image_back), 0);
		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {
			@Override
			public void onRightClick(int rightBtnId) {
				fragment.sendArticle();
			}

			@Override
			public void OnLeftClick(int leftBtnId) {
				finish();
			}
		});
		// Assigned after the listener is registered. Clicks are delivered on the main thread after
		// initView returns, so the field is set by then.
		fragment = new MassSendDepartmentArticleFragment();
		getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.frame,fragment)
				.commit();
	}
}
