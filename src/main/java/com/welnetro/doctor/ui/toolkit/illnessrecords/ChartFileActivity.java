/*
 * Shows one patient's chart as two fragment pages in a single container: a medical records page
 * and a patient condition page, switched by a radio group. initData reads the patient and the
 * entry mode from the intent, and initView shows the records page first. getTabView and
 * addOrShowFragment hide the current page and add or show the chosen one, tracking each page in
 * mTabViewCache and currentFragment. The right button opens a create screen that matches the
 * current page, and onActivityResult tells that page's fragment to reload when the screen returns
 * RESULT_OK.
 */
package com.welnetro.doctor.ui.toolkit.illnessrecords;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.contact.bean.ECContacts;
import com.welnetro.doctor.ui.toolkit.illnessrecords.activity.IllnessRecordsEditActivity;
import com.welnetro.doctor.ui.toolkit.illnessrecords.fragment.PatientConditionFragment;
import com.welnetro.doctor.ui.toolkit.medicalrecords.activity.AddMedicalRecords;
import com.welnetro.doctor.ui.toolkit.medicalrecords.activity.MedicalRecordsFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 病历档案主页面
 */
public class ChartFileActivity extends BaseActivity implements
		View.OnClickListener {

	private ECContacts contacts;//联系人

	/**
	 * 当前显示的页面
	 */
	private Fragment currentFragment;
	private static final int TAB_ILLNESS_RECORD = 0;
	private static final int TAB_MEDICAL_RECORD = 1;
	/**
	 * Maps a tab key to its fragment once it has been created. Going by the code,
	 * TAB_ILLNESS_RECORD (0) holds medicalRecordsFragment and TAB_MEDICAL_RECORD (1) holds
	 * illnessRecordsFragment.
	 */
	private final HashMap<Integer, Fragment> mTabViewCache = new HashMap<>();

	private RadioGroup radiogroup;// 病历资料、病情指标切换
	private ImageView backBtn;
	private TextView rightBtn;

	/**
	 * Stays 0 when the intent has no FROM_WHERE extra. Only FROM_CHATTING_IN_GROUP changes
	 * behaviour here, but the value is also passed to both fragments.
	 */
	private int fromWhereFlag;//标记从哪里进入
	public static final String FROM_WHERE = "from_where";
	public static final int FROM_CHATTING_IN_GROUP = 1;

	private PatientConditionFragment illnessRecordsFragment;//患者的当前病情
	private MedicalRecordsFragment medicalRecordsFragment;//病历资料
	private FragmentManager fm;

	@Override
	protected void initData() {
		fm = getSupportFragmentManager();
		Intent intent = getIntent();
		if (intent.hasExtra("HPATIENTS")) {//传入患者实体类
			contacts = (ECContacts) intent.getSerializableExtra("HPATIENTS");
		}
		if (intent.hasExtra(FROM_WHERE)){//检查是否传递标记过来
			fromWhereFlag = intent.getIntExtra(FROM_WHERE,0);
		}
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_chart_file;
	}

	@Override
	protected void initView() {
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup_chart_file);
		backBtn = (ImageView) findViewById(R.id.btn_back);
		rightBtn = (TextView) findViewById(R.id.right_btn);//新建按钮
		radiogroup.setOnCheckedChangeListener(mChangeRadio);//病历资料和病情指标切换

		//不同的模式控制新建按钮显隐
		if (fromWhereFlag == FROM_CHATTING_IN_GROUP ) {//从群聊进入时隐藏新建按钮
			rightBtn.setVisibility(View.GONE);
		} else {
			rightBtn.setVisibility(View.VISIBLE);
			// The click listener is attached only in this branch, so in group-chat mode onClick
			// never receives right_btn.
			rightBtn.setOnClickListener(this);
		}
		backBtn.setOnClickListener(this);

		/**
		 * 初始化进入此Activity显示的页面---病历资料
		 */
		if (medicalRecordsFragment == null) {
			// 移除重建时恢复的旧页面，由新实例重新添加
			FragmentTransaction restoredFt = getSupportFragmentManager().beginTransaction();
			// The tags are the fragment class names, the same tags used by the add below and by
			// addOrShowFragment. This lets the loop find pages the FragmentManager restored after
			// the activity was recreated. Removing them keeps those restored pages from sitting in
			// the container beside the new instances.
			for (String tag : new String[]{MedicalRecordsFragment.class.getName(), PatientConditionFragment.class.getName()}) {
				Fragment restored = getSupportFragmentManager().findFragmentByTag(tag);
				if (restored != null) {
					restoredFt.remove(restored);
				}
			}
			restoredFt.commit();
			medicalRecordsFragment = new MedicalRecordsFragment(contacts,fromWhereFlag);
		}
		if (currentFragment != medicalRecordsFragment) {
			if ( !medicalRecordsFragment.isAdded() ) {
				// Key 0 is cached here when the page is first added, so a later tap on the records
				// button takes the cached branch of getTabView.
				mTabViewCache.put(TAB_ILLNESS_RECORD, medicalRecordsFragment);
				getSupportFragmentManager().beginTransaction().add(R.id.chart_file_fragment,medicalRecordsFragment, MedicalRecordsFragment.class.getName()).commit();
			}
			currentFragment = medicalRecordsFragment;
		}
	}

	@Override
	protected void refreshData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:// 点击返回按钮
			finish();
			break;
		case R.id.right_btn:
			// Request codes 0 and 1 are the ones onActivityResult checks to decide which fragment
			// to refresh.
			if (currentFragment == medicalRecordsFragment) {//如果是病历资料页面，则点击新建将跳转到新建病历页面
				Intent addMedicalRecordIntent = new Intent(this,AddMedicalRecords.class);
				addMedicalRecordIntent.putExtra("AddNewMedicalRecords", true);
				addMedicalRecordIntent.putExtra("HPATIENTS", contacts);
				startActivityForResult(addMedicalRecordIntent, 0);
				MobclickAgent.onEvent(this,"patient_record_newrecord");
			} else if (currentFragment == illnessRecordsFragment) {
				Intent editIllnessRecordIntent = new Intent(this,IllnessRecordsEditActivity.class);
				editIllnessRecordIntent.putExtra("HPATIENTS", contacts);
				startActivityForResult(editIllnessRecordIntent, 1);
				MobclickAgent.onEvent(this,"patient_record_newmarker");
			}
			break;
		}
	}

	/**
	 * 病历资料和病情指标切换
	 */
	private RadioGroup.OnCheckedChangeListener mChangeRadio = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (group == radiogroup) {
				if (checkedId == R.id.btn_medical_records) {
					getTabView(0);
				} else if (checkedId == R.id.btn_markers) {
					getTabView(1);
				}
			}
		}
	};

	public final void getTabView(int tabIndex) {
		FragmentTransaction ft = fm.beginTransaction();
		// A cached fragment is reused. Otherwise the fragment for the key is created if needed,
		// cached and shown. Any key other than 0 or 1 matches no case and changes nothing.
		if (mTabViewCache.containsKey(tabIndex)) {
			addOrShowFragment(ft, mTabViewCache.get(tabIndex));
		} else {
			switch (tabIndex) {
			case TAB_ILLNESS_RECORD: // 病历资料
				if (medicalRecordsFragment == null) {
					medicalRecordsFragment = new MedicalRecordsFragment(
							contacts,fromWhereFlag);
					Bundle bundle = new Bundle();
					bundle.putInt(FROM_WHERE, fromWhereFlag);
					medicalRecordsFragment.setArguments(bundle);
				}
				mTabViewCache.put(tabIndex, medicalRecordsFragment);
				addOrShowFragment(ft, medicalRecordsFragment);
				break;
			case TAB_MEDICAL_RECORD:
				if (illnessRecordsFragment == null) {
					illnessRecordsFragment = new PatientConditionFragment(
							contacts,fromWhereFlag);
				}
				mTabViewCache.put(tabIndex, illnessRecordsFragment);
				MobclickAgent.onEvent(this,"patient_fellow");
				addOrShowFragment(ft, illnessRecordsFragment);
				break;
			}
		}
	}

	private void addOrShowFragment(FragmentTransaction ft, Fragment fragment) {
		// Picking the tab that is already shown leaves everything as it is.
		if (currentFragment == fragment)
			return;

		// On its first visit the fragment is added with its class name as tag, which initView uses
		// to find it after recreation. Later visits only show it, so its state is kept while it is
		// hidden.
		if (!fragment.isAdded()) {
			ft.hide(currentFragment).add(R.id.chart_file_fragment, fragment, fragment.getClass().getName())
					.commit();
		} else {
			ft.hide(currentFragment).show(fragment).commit();
		}
		currentFragment = fragment;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0  && resultCode == RESULT_OK) {//新建病历返回
			if (medicalRecordsFragment != null) {
				medicalRecordsFragment.activityResult();
			}
		}else if (requestCode == 1 && resultCode == RESULT_OK ) {//新增病情指标返回
			// IllnessRecordsEditActivity sets RESULT_OK only after a successful save, so the
			// condition page reloads only then.
			if (illnessRecordsFragment != null) {
				illnessRecordsFragment.setRefrshData(true);
				illnessRecordsFragment.loadFlagList();
			}
		}
	}

}
