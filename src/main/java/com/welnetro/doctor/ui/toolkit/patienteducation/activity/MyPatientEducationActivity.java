/*
 * A two-tab screen that swaps one container, R.id.myPatientEducation, between a collection article
 * list and a department article list, starting on the collection tab. All setup happens in
 * initData, and initView is empty. Each tab click marks its own button selected and the other not.
 * It replaces the shown fragment only when the chosen one isn't already added. The right title
 * button opens an explanation page.
 */
package com.welnetro.doctor.ui.toolkit.patienteducation.activity;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.toolkit.patienteducation.fragment.DepartmentArticleFragment;
import com.welnetro.doctor.ui.toolkit.patienteducation.fragment.MyCollectionArticleListFragment;
import com.welnetro.doctor.ui.web.GraphicMessageActivity;
import com.umeng.analytics.MobclickAgent;

public class MyPatientEducationActivity extends BaseActivity implements View.OnClickListener{

	private RadioButton departmentEducation;
	private TitleViewBlue title;
	private RadioButton myCollection;

	/**
	 * Both fragments are created once with the activity and reused on every switch, so a tab
	 * returns to the same instance each time.
	 */
	private MyCollectionArticleListFragment collectionArticleFragment = new MyCollectionArticleListFragment();
	private DepartmentArticleFragment departmentEducationArticleFragment = new DepartmentArticleFragment();

	@Override
	protected void initData() {
		ViewAttacher.attach(this);
		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {

			@Override
			public void OnLeftClick(int leftBtnId) {
				finish();
			}

			@Override
			public void onRightClick(int rightBtnId) {
				Intent intent = new Intent(MyPatientEducationActivity.this, GraphicMessageActivity.class);
				// The page URL is the APIService.getNet() base with a fixed path appended, passed
				// under the "xiaoyiurl" key.
				intent.putExtra("xiaoyiurl", APIService.getNet() +"/sres/patient_edu/dptmnt_edu_explain.html");
				intent.putExtra("title", "说明");
				startActivity(intent);
				MobclickAgent.onEvent(MyPatientEducationActivity.this, "tool_mywarehouse_description");
			}

		});
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// The collection list is the starting tab, matching the selected states set below.
		transaction.replace(R.id.myPatientEducation, collectionArticleFragment);
		transaction.commit();

		myCollection.setOnClickListener(this);
		departmentEducation.setOnClickListener(this);
		myCollection.setSelected(true);
		departmentEducation.setSelected(false);

	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_my_patient_education;
	}

	@Override
	protected void refreshData() {

	}

	@Override
	protected void initView() {
	}

	@Override
	public void onClick(View v) {
		// A transaction is begun on every click but committed only when a replace is needed.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		switch (v.getId()) {
			case R.id.myCollection:
				myCollection.setSelected(true);
				departmentEducation.setSelected(false);
				// Skipping the replace when the fragment is already added keeps repeated taps from
				// replacing a fragment with itself.
				if(!collectionArticleFragment.isAdded()) {
					transaction.replace(R.id.myPatientEducation, collectionArticleFragment);
					transaction.commit();
				}
				MobclickAgent.onEvent(this, "tool_mywarehouse_collection");
				break;
			case R.id.departmentEducation:
				myCollection.setSelected(false);
				departmentEducation.setSelected(true);
				// Every tap on the department tab, even a repeated one, calls the guide setup with
				// this layout and both drawables.
				setGuideResId(R.layout.guide_page_popup_window_office_pg);
				addGuideImage(title, R.drawable.ys_hzjy, R.drawable.kshj_text04);
				if(!departmentEducationArticleFragment.isAdded()) {
					transaction.replace(R.id.myPatientEducation, departmentEducationArticleFragment);
					transaction.commit();
				}
				MobclickAgent.onEvent(this, "tool_mywarehouse_department");
				break;
			default:
				break;
		}
	}
}
