/*
 * Hosts a SingleSendCollectionArticleFragment in the single-fragment layout under a "我的收藏" title
 * bar. The left title button closes the screen, and the right one calls the fragment's
 * sendArticle.
 */
package com.welnetro.doctor.ui.toolkit.patienteducation.activity;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.toolkit.patienteducation.fragment.SingleSendCollectionArticleFragment;

public class SingleSendCollectionArticleActivity extends BaseActivity {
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

		// The final local is captured by the right-button listener below, so sendArticle always
		// goes to this same instance that was added to R.id.frame.
		final SingleSendCollectionArticleFragment fragment = new SingleSendCollectionArticleFragment();
		getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.frame,fragment)
				.commit();

		TitleViewBlue title = (TitleViewBlue)findViewById(R.id.title);
		title.setTitleString("我的收藏");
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
	}
}
