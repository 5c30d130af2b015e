/*
 * Hosts a tabbed pager of article lists, one tab per column, filtered by the cancer type picked in
 * CancerSelectActivity. On view creation it restores the last cancer and column from shared
 * preferences. It then posts the stored columns to the UI handler and asks the server for columns
 * newer than the stored update time. A non-empty reply replaces the table on a worker thread and
 * is read again through the same handler path. Choosing a tab or a new cancer calls
 * refreshDataInFragment, which hands both ids to that tab's fragment and records the column for
 * onPause to save.
 */
package com.welnetro.doctor.ui.toolkit.diagnosisinstructions.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.LogUtil;
import com.welnetro.doctor.common.utils.MyPreferences;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.common.utils.TimeUtil;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.common.view.TitleViewBlue;
import com.welnetro.doctor.storage.DiagnosisSessionSqlManager;
import com.welnetro.doctor.ui.BaseFragment;
import com.welnetro.doctor.ui.toolkit.diagnosisinstructions.CancerSelectActivity;
import com.welnetro.doctor.ui.toolkit.diagnosisinstructions.bean.Cancer;
import com.welnetro.doctor.ui.toolkit.diagnosisinstructions.bean.DiagnosisSession;
import com.welnetro.doctor.ui.toolkit.patienteducation.activity.SearchActivity;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays") 
public class DiagnosisInstructionFragment extends BaseFragment {

	/**
	 * Kept across onCreateView calls. A later call reuses the inflated view after detaching it
	 * from its old parent.
	 */
	private View rootView;
	private TitleViewBlue title;// 头部
	private TabPageIndicator indicator;// tab
	private ViewPager pager;// 内容

	private RelativeLayout mPTsreach;

	private Cancer cancer;// 当前所选癌种
	/**
	 * Last chosen column. It is restored from preferences, replaced in refreshDataInFragment and
	 * saved in onPause.
	 */
	private DiagnosisSession diagnosisSession;

	private TabPageIndicatorAdapter tabPageAdapter;// pager的适配器
	/**
	 * Tab index of the current column, used to move the pager back to it once the column list
	 * loads.
	 */
	private int selectedDiagnosis;// 选择的病例

	public static final String TAG = "DiagnosisInstructionFragment";

	// UI线程处理数据的Handler消息
	public static final int DIAGNOSIS_FINISH_READ_SQL = 2;// 病例从数据库中读取完成

	/**
	 * Receives the column lists that readDiagnosisSql posts, including calls from the worker
	 * thread in parseJson. This keeps pager and indicator updates on the looper thread where this
	 * fragment was created.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked") 
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case DIAGNOSIS_FINISH_READ_SQL:
					List<DiagnosisSession> tempDiagnosis = (List<DiagnosisSession>) msg.obj;
					refreshDataAndViewAfterDiagnosisChange(tempDiagnosis);
					break;
				default:
					break;
			}
		};
	};

	/**
	 * One fragment per tab position, so getItem and refreshDataInFragment hand out the same
	 * instance for a given index.
	 */
	private final HashMap<Integer, DiagnosisArticleListFragment> mTabViewCache = new HashMap<Integer, DiagnosisArticleListFragment>();

	public static DiagnosisInstructionFragment newInstance() {
		DiagnosisInstructionFragment f = new DiagnosisInstructionFragment();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.d(TAG, "onCreateView executed.");
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_diagnosis, container,
					false);
		}
		// A reused rootView may still be attached to the previous container. Removing it first
		// avoids adding a view that already has a parent.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		initView();
		initData();
		setGuideResId(R.layout.guide_page_popup_window_group);
		return rootView;
	}

	private void initView() {
		title = (TitleViewBlue) rootView.findViewById(R.id.title);
		indicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
		pager = (ViewPager) rootView.findViewById(R.id.pager);

		mPTsreach = (RelativeLayout) rootView.findViewById(R.id.mPTsreach);

		tabPageAdapter = new TabPageIndicatorAdapter(getActivity()
				.getSupportFragmentManager());
		pager.setAdapter(tabPageAdapter);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				refreshDataInFragment(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		title.setOnTitleClickListener(new TitleViewBlue.OnTitleClickListener() {

			@Override
			public void onRightClick(int index) {
				selectCancer();
				MobclickAgent.onEvent(getActivity(),
						"tool_warehouse_chosetype");
			}

			@Override
			public void OnLeftClick(int index) {
				getActivity().finish();
			}
		});

		mPTsreach.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						SearchActivity.class);
				startActivity(intent);
				MobclickAgent.onEvent(getActivity(),
						"tool_warehouse_search");
			}
		});

	}

	private void initData() {
		readPreferences();
		// With no saved cancer name the picker opens at once, and its result comes back in
		// onActivityResult with request code 1.
		if (cancer == null || TextUtils.isEmpty(cancer.getName())) {
			selectCancer();
		} else {
			if (title != null) {
				title.setTitleString(cancer.getName());
			}
		}
		// Stored rows are shown first, and the network load replaces them only if the server
		// returns columns.
		readDiagnosisSql();
		loadDiagnosisSession();
	}

	private void selectCancer() {
		Intent i = new Intent(getActivity(), CancerSelectActivity.class);
		i.putExtra("cancer", cancer);
		startActivityForResult(i, 1);
	}

	private void refreshDataAndViewAfterDiagnosisChange(List<DiagnosisSession> tempDiagnosis) {
		// A null or empty list leaves the current tabs unchanged.
		if (tempDiagnosis != null && !tempDiagnosis.isEmpty()) {
			setSelectedDiagnosis(tempDiagnosis);
			if (tabPageAdapter != null) {
				tabPageAdapter.setDiagnosis(tempDiagnosis);
				tabPageAdapter.notifyDataSetChanged();
			}
			if (indicator != null) {// 如果indicator已经创建，设置indicator的相关内容
				indicator.notifyDataSetChanged();
			}
			if (pager != null) {
				pager.setCurrentItem(selectedDiagnosis);
			}
			// 初始化选中的诊疗类目
			if (selectedDiagnosis == 0) {
				refreshDataInFragment(selectedDiagnosis);
			}
		}
	}

	/**
	 * Finds the saved column by id in the new list. Without a saved column it picks tab 0. If the
	 * id is not found, selectedDiagnosis keeps its previous value.
	 */
	private void setSelectedDiagnosis(List<DiagnosisSession> diagnosis) {
		if (diagnosisSession == null
				|| TextUtils.isEmpty(diagnosisSession.getName())) {
			selectedDiagnosis = 0;
			return;
		}
		int size = diagnosis.size();
		for (int i = 0; i < size; i++) {
			if (diagnosisSession.getId().equals(diagnosis.get(i).getId())) {
				selectedDiagnosis = i;
				break;
			}
		}
	}

	/**
	 * Takes the cancer id from the current cancer and the column id from the tab at position. If
	 * either is missing, the tab is not reloaded, but selectedDiagnosis is still set to position.
	 * Otherwise it also records the column for savePreferences and logs an analytics event
	 * carrying the position.
	 */
	private void refreshDataInFragment(int position) {
		Fragment f = tabPageAdapter.getItem(position);
		if (f instanceof DiagnosisArticleListFragment) {
			DiagnosisArticleListFragment daf = ((DiagnosisArticleListFragment) f);
			String newColumnId = null;
			String newCancerId = null;
			if (cancer != null) {
				newCancerId = String.valueOf(cancer.getId());
			}
			DiagnosisSession info = null;
			List<DiagnosisSession> diagnosis = tabPageAdapter.getDiagnosis();
			// A position beyond the loaded columns leaves newColumnId null, so the reload is
			// skipped.
			if (position < tabPageAdapter.getCount()) {
				info = diagnosis.get(position);
				newColumnId = info.getId();
			}
			if (StringUtils.isEmpty(newCancerId)
					|| StringUtils.isEmpty(newColumnId)) {
				;
			} else {
				daf.setDatas(newColumnId, newCancerId);
				diagnosisSession = info;

				Map<String, String> map = new HashMap<String, String>();
				map.put("postion", String.valueOf(position));
				MobclickAgent.onEvent(getActivity(),
						"tool_warehouse_chosecolumn", map);
			}
			selectedDiagnosis = position;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the cancer picker started by selectCancer. A returned cancer with the
		// same id as the current one changes nothing.
		if (resultCode == Activity.RESULT_OK && requestCode == 1) {
			Cancer newCancer = data.getParcelableExtra("cancer");
			if (newCancer == null
					|| (cancer != null && newCancer.getId() == cancer.getId())) {
				return;
			}
			cancer = newCancer;
			title.setTitleString(cancer.getName());
			// Articles reload for the current tab whether or not a column was already chosen.
			if (diagnosisSession == null
					|| TextUtils.isEmpty(diagnosisSession.getName())) {
				refreshDataInFragment(pager.getCurrentItem());
			} else {
				refreshDataInFragment(pager.getCurrentItem());
			}
		} else if (resultCode == Activity.RESULT_CANCELED && requestCode == 1) {
			// On cancel, a cancer passed back in the extras is adopted only when no named cancer
			// is chosen yet.
			Cancer newCancer = data.getParcelableExtra("cancer");
			if (newCancer != null && !TextUtils.isEmpty(newCancer.getName())) {
				if (cancer == null || TextUtils.isEmpty(cancer.getName())) {
					cancer = newCancer;
					title.setTitleString(cancer.getName());
					refreshDataInFragment(pager.getCurrentItem());
				}
			}
		}
		// The guide overlay on the title is added after each picker result until this class is
		// recorded as guided in MyPreferences.
		if (!MyPreferences
				.activityIsGuided(getActivity(), getClass().getName())) {
			addGuidePage(title, R.drawable.ys_qh, R.drawable.ys_hzjy_text01);
		}
	}

	@SuppressWarnings("unchecked")
	private void readDiagnosisSql() {
		// Runs on the caller's thread: the UI thread from initData, or the worker from parseJson.
		// Its result reaches the views only through the handler.
		List<DiagnosisSession> tempDiagnosis = DiagnosisSessionSqlManager.queryAll();
		Message msg = handler.obtainMessage();
		msg.obj = tempDiagnosis;
		msg.what = DIAGNOSIS_FINISH_READ_SQL;
		handler.sendMessage(msg);
	}

	private void loadDiagnosisSession() {
		// Passes the newest stored update time, converted back by TimeUtil. Library id 3 is the
		// same one the article fragments use.
		String updateTimeStamp = DiagnosisSessionSqlManager.queryUpdateTime();
		String updateTime = TimeUtil.convertTimeFromSecondToNormal(updateTimeStamp);
		APIService.getInstance().getTGColumnList(getActivity(), 3, updateTime, new HttpHandler() {
			@Override
			public void onEnd(String code, String message, JSONObject resultJo) {
				super.onEnd(code, message, resultJo);
				// Code 000 with a body parses the columns. Code 001 is silent, and any other code
				// shows a toast containing that code.
				if (code.equals("000") && resultJo != null) {
					parseJson(resultJo);
				} else if (!code.equals("001")) {
					ToastUtil.showMessage("调取栏目，服务器("+code+")");
				}
			}
			
			@Override
			public void onError() {
				super.onError();
				ToastUtil.showMessage(R.string.net_not_available);
			}
			
			@Override
            public void onFailure(String code, String message) {
				ToastUtil.showMessage(R.string.net_not_available);
                super.onFailure(code, message);
            }
		});
	}

	/**
	 * Parsing and the database rewrite run off the UI thread. A null or empty columnList leaves
	 * the stored rows untouched. Otherwise every row is deleted, the new rows are inserted, and
	 * the table is read again so the tabs rebuild through the handler.
	 */
	private void parseJson(final JSONObject resultJo) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONArray ja = resultJo.optJSONArray("columnList");
				List<DiagnosisSession> tempDiagnosisSession = DiagnosisSession.parseJa(ja);
				if (tempDiagnosisSession != null && tempDiagnosisSession.size() >= 1) {
					DiagnosisSessionSqlManager.deleteAll();
					DiagnosisSessionSqlManager.insert(tempDiagnosisSession);
					readDiagnosisSql();
				}
			}
		}).start();
	}

	@Override
	public void onPause() {
		super.onPause();
		savePreferences();
	}

	/**
	 * 保存当前的cancer 和 diagnosis为其保存当前的记忆
	 */
	private void savePreferences() {
		// Saves nothing until both a cancer and a column are known, so earlier saved values stay
		// in place.
		if (cancer == null || diagnosisSession == null) {
			return;
		}
		SharedPreferences.Editor editor = getActivity().getSharedPreferences("diagnosis", Context.MODE_PRIVATE).edit();

		// The boolean flags tell readPreferences whether the matching fields were ever written.
		editor.putBoolean("cancer", true);
		editor.putInt("cancer_id", cancer.getId());
		editor.putString("cancer_name", cancer.getName());
		editor.putInt("cancer_orderNum", cancer.getOrdernum());
		editor.putInt("cancer_deleteFlag", cancer.getDeleteFlag());
		editor.putString("cancer_updateTime", cancer.getUpdateTime());

		editor.putBoolean("diagnosis", true);
		editor.putString("diagnosis_id", diagnosisSession.getId());
		editor.putString("diagnosis_name", diagnosisSession.getName());
		editor.putString("diagnosis_extra", diagnosisSession.getExtra());
		editor.putInt("diagnosis_orderNum", diagnosisSession.getOrderNum());
		editor.putInt("diagnosis_deleteFlag",diagnosisSession.getDeleteFlag());
		editor.putString("diagnosis_updateTime",diagnosisSession.getUpdateTime());

		editor.commit();
	}

	/**
	 * 读取cancer和diagnosis的内容
	 */
	private void readPreferences() {
		// Missing ints default to -1 and strings to an empty string. A restored cancer or column
		// with an empty name counts as not chosen in initData and setSelectedDiagnosis.
		SharedPreferences pref = getActivity().getSharedPreferences(
				"diagnosis", Context.MODE_PRIVATE);

		boolean hasCancer = pref.getBoolean("cancer", false);
		if (hasCancer) {
			cancer = new Cancer();
			cancer.setId(pref.getInt("cancer_id", -1));
			cancer.setName(pref.getString("cancer_name", ""));
			cancer.setOrdernum(pref.getInt("cancer_orderNum", -1));
			cancer.setDeleteFlag(pref.getInt("cancer_deleteFlag", -1));
			cancer.setUpdateTime(pref.getString("cancer_updateTime", ""));
		}

		boolean hasDiagnosis = pref.getBoolean("diagnosis", false);
		if (hasDiagnosis) {
			diagnosisSession = new DiagnosisSession();
			diagnosisSession.setId(pref.getString("diagnosis_id", ""));
			diagnosisSession.setName(pref.getString("diagnosis_name", ""));
			diagnosisSession.setExtra(pref.getString("diagnosis_extra", ""));
			diagnosisSession.setOrderNum(pref.getInt("diagnosis_orderNum", -1));
			diagnosisSession.setDeleteFlag(pref.getInt("diagnosis_deleteFlag",-1));
			diagnosisSession.setUpdateTime(pref.getString("diagnosis_updateTime",""));
		}
	}

	/**
	 * Pager adapter whose tabs come from the column list set by
	 * refreshDataAndViewAfterDiagnosisChange, with each tab's fragment taken from mTabViewCache.
	 */
	class TabPageIndicatorAdapter extends FragmentPagerAdapter {

		private List<DiagnosisSession> diagnosis;

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		public List<DiagnosisSession> getDiagnosis() {
			return diagnosis;
		}

		public void setDiagnosis(List<DiagnosisSession> diagnosis) {
			this.diagnosis = diagnosis;
		}

		@Override
		public Fragment getItem(int position) {
			DiagnosisArticleListFragment article = null;
			if (mTabViewCache.containsKey(position)) {
				article = mTabViewCache.get(position);
			}
			if (article == null) {
				article = new DiagnosisArticleListFragment();
				mTabViewCache.put(position, article);
			}
			return article;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index within the list. For example, position 5 with 4 columns
			// shows column 1.
			return diagnosis == null ? "" : (diagnosis.get(position % diagnosis
					.size()).getName());
		}

		@Override
		public int getCount() {
			return diagnosis == null ? 0 : diagnosis.size();
		}
	}
}
