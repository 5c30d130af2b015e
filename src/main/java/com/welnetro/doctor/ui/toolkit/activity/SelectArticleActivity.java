/*
 * Lets the user pick one cancer category and one article column from two three-column grids, then
 * opens PTeachingLibActivity with both ids. Each list always begins with an entry named 全部 that
 * has id 0, followed by rows read from SQL. Within the process, the server is called only until
 * one response has been handled. A successful response rebuilds both lists and replaces the SQL
 * cache. After each fill, the choice saved in SharedPreferences "PTeachingLib" is shown as
 * selected again. onDestroy writes that choice back, but only if this screen's confirm button was
 * pressed.
 */
package com.welnetro.doctor.ui.toolkit.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.view.TitleView;
import com.welnetro.doctor.storage.ArticleRepositorySqlManager;
import com.welnetro.doctor.storage.CancerCategorySqlManager;
import com.welnetro.doctor.ui.toolkit.illnessrecords.photo.view.MyGridView;
import com.welnetro.doctor.ui.toolkit.adapter.AriticleStyleAdapter;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.ArticleRepository;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.CancerCategory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectArticleActivity extends Activity {

	private TitleView title;
	private MyGridView cancerCategoryView;// 病症列表
	private MyGridView articleRepositoryView;// 文教库列表
	private List<CancerCategory> cancerCategories;
	private AriticleStyleAdapter cancerCategoryAdapter;// 病症列表适配器
	private List<ArticleRepository> articleRepositories;
	private AriticleStyleAdapter articleRepositoryAdapter;// 文教库列表适配器
	/**
	 * Static, so it outlives this activity. It becomes false only at the end of the server
	 * callback, and later openings in the same process then read only SQL.
	 */
	private static boolean ifNeedLoadFromServer = true;
	public static final String PTEACHINGLIBCANCERID = "PTeachingLibcancerId";
	public static final String PTEACHINGLIBCOLUMNID = "PTeachingLibcolumnId";
	/**
	 * Set only in onRightClick. While it stays null, onDestroy leaves the saved preferences as
	 * they were.
	 */
	private String cancerIdString;
	private String columnIdString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_param);
		initView();
		initData();
	}

	private void initView() {
		title = (TitleView) findViewById(R.id.title);
		cancerCategoryView = (MyGridView) findViewById(R.id.cancer_category);
		articleRepositoryView = (MyGridView) findViewById(R.id.article_repository);

		cancerCategories = new ArrayList<CancerCategory>();
		cancerCategoryAdapter = new AriticleStyleAdapter(this,
				cancerCategories, 1);// 病症 1

		cancerCategoryView.setAdapter(cancerCategoryAdapter);
		cancerCategoryView.setNumColumns(3);
		cancerCategoryView.setColumnWidth(107);
		cancerCategoryView.setSelector(new ColorDrawable(
				Color.TRANSPARENT));

		articleRepositories = new ArrayList<ArticleRepository>();
		articleRepositoryAdapter = new AriticleStyleAdapter(this,
				articleRepositories, 2);// 文教库 2
		articleRepositoryView.setAdapter(articleRepositoryAdapter);
		articleRepositoryView.setNumColumns(3);
		articleRepositoryView.setColumnWidth(107);
		articleRepositoryView.setSelector(new ColorDrawable(
				Color.TRANSPARENT));

		// The left button just closes the screen. The right button confirms the choice.
		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {

			@Override
			public void OnLeftClick(int resId) {
				finish();

			}

			@Override
			public void onRightClick(int resId) {
				// The adapters' selected positions index straight into the lists, and position 0
				// is 全部 with id 0. For example, picking the third cancer cell sends the id of the
				// second category that came from SQL or the server.
				int cancerCategorySelected = cancerCategoryAdapter
						.getSelectedItem();
				int articleRepositorySelected = articleRepositoryAdapter
						.getSelectedItem();
				int cancerId = cancerCategories.get(cancerCategorySelected)
						.getCancerId();
				int columnId = articleRepositories.get(
						articleRepositorySelected).getArticleRepositoryId();
				Intent intent = new Intent(SelectArticleActivity.this,
						PTeachingLibActivity.class);
				// The ids go out as strings under "cancerId" and "columnId". They are also kept in
				// the fields so onDestroy can save them.
				cancerIdString = String.valueOf(cancerId);
				columnIdString = String.valueOf(columnId);
				intent.putExtra("cancerId", cancerIdString);
				intent.putExtra("columnId", columnIdString);
				startActivity(intent);

				finish();
			}

		});

		cancerCategoryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				cancerCategoryAdapter.setSelectedItem(arg2);
				cancerCategoryAdapter.notifyDataSetChanged();
			}
		});

		articleRepositoryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				articleRepositoryAdapter.setSelectedItem(arg2);
				articleRepositoryAdapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * SQL goes first so the grids fill at once from cache. The server refresh, while still needed,
	 * then overwrites them.
	 */
	private void initData() {
		loadFromSql();// 从sql数据库中取出文教库和病症参数列表数据
		if (ifNeedLoadFromServer) {
			loadFromServer();// 从网络获取文教库和病症列表参数数据
		}
	}

	private void loadFromServer() {

		// The handler reads "cancerList" and "columnList" from the result. Each entry becomes a
		// CancerCategory or ArticleRepository built from its id and name; a missing field becomes
		// 0 or "" through optInt and optString.
		APIService.getInstance().getParamList(this, new HttpHandler() {

			@Override
			public void onEnd(String code, String message, JSONObject resultJo) {
				JSONArray cancerList = resultJo.optJSONArray("cancerList");
				JSONArray columnList = resultJo.optJSONArray("columnList");

				List<CancerCategory> cancerCategoriesTemp = new ArrayList<CancerCategory>();
				List<ArticleRepository> articleRepositoriesTemp = new ArrayList<ArticleRepository>();

				int cancerListSize = cancerList.length();
				int columnListSize = columnList.length();
				for (int i = 0; i < cancerListSize; i++) {
					JSONObject cancerCategoryJSON = cancerList.optJSONObject(i);
					int cancerId = cancerCategoryJSON.optInt("cancerId");
					String cancerName = cancerCategoryJSON
							.optString("cancerName");
					CancerCategory cancerCategory = new CancerCategory(
							cancerId, cancerName, null, null, null);
					cancerCategoriesTemp.add(cancerCategory);

				}
				for (int i = 0; i < columnListSize; i++) {
					JSONObject articleRepositoryJSON = columnList
							.optJSONObject(i);
					int columnId = articleRepositoryJSON.optInt("columnId");
					String columnName = articleRepositoryJSON
							.optString("columnName");
					ArticleRepository articleRepository = new ArticleRepository(
							columnId, columnName, null);
					articleRepositoriesTemp.add(articleRepository);
				}
				// The shared lists are cleared and refilled, not replaced, so each adapter keeps
				// the list object it was built with.
				cancerCategories.clear();
				articleRepositories.clear();
				cancerCategories.add(new CancerCategory(0, "全部", null,
						null, null));
				articleRepositories.add(new ArticleRepository(0, "全部", null));

				cancerCategories.addAll(cancerCategoriesTemp);
				articleRepositories.addAll(articleRepositoriesTemp);

				cancerCategoryAdapter.notifyDataSetChanged();
				articleRepositoryAdapter.notifyDataSetChanged();

				// Selection is restored after the refill, because positions may have moved.
				displaySavedData();// 显示上次退出之前所选的数据

				// delete all original repository category
				CancerCategorySqlManager.deleteAll();
				CancerCategorySqlManager.insert(cancerCategoriesTemp);
				// delete all original repository type
				ArticleRepositorySqlManager.deleteAll();
				ArticleRepositorySqlManager.insert(articleRepositoriesTemp);
				ifNeedLoadFromServer = false;
			}
		});
	}

	private void loadFromSql() {
		List<CancerCategory> cancerCategoriesTemp = CancerCategorySqlManager
				.queryAll();
		List<ArticleRepository> articleRepositoriesTemp = ArticleRepositorySqlManager
				.queryAll();

		cancerCategories.clear();
		articleRepositories.clear();
		cancerCategories.add(new CancerCategory(0, "全部", null,
				null, null));
		articleRepositories.add(new ArticleRepository(0, "全部", null));

		cancerCategories.addAll(cancerCategoriesTemp);
		articleRepositories.addAll(articleRepositoriesTemp);

		cancerCategoryAdapter.notifyDataSetChanged();
		articleRepositoryAdapter.notifyDataSetChanged();

		displaySavedData();// 显示上次退出之前所选的数据

	}



	/**
	 * Nothing happens unless both saved ids are non-empty, as on the first run before any confirm.
	 * Each list is scanned in full, and the last entry whose id matches becomes selected. A saved
	 * "0" selects the 全部 cell at position 0, and an id that is no longer present leaves the
	 * selection as it was.
	 */
	private void displaySavedData() {
		SharedPreferences savedData = getSharedPreferences("PTeachingLib",
				MODE_PRIVATE);
		String cancerIdString = savedData.getString(PTEACHINGLIBCANCERID, "");
		String columnIdString = savedData.getString(PTEACHINGLIBCOLUMNID, "");
		// These locals shadow the fields of the same name; they hold what was saved earlier, not
		// what was chosen on this screen.
		int cancerId; // 保存的病症id
		int columnId; // 保存的文教库id
		int cancerCategoriesSize = 0;
		int articleRepositoriesSize = 0;
		if (TextUtils.isEmpty(cancerIdString)
				|| TextUtils.isEmpty(columnIdString)) {
			return;
		} else {
			cancerId = Integer.valueOf(cancerIdString);
			columnId = Integer.valueOf(columnIdString);
			if (cancerCategories != null) {
				cancerCategoriesSize = cancerCategories.size();
			}

			if (articleRepositories != null) {

				articleRepositoriesSize = articleRepositories.size();
			}
			
			//根据id，找到病症列表中的ID，然后相对应的adapter 就设置为点击态
			for (int i = 0; i < cancerCategoriesSize; i++) {
				if (cancerId == cancerCategories.get(i).getCancerId()) {
					cancerCategoryAdapter.setSelectedItem(i);
					cancerCategoryAdapter.notifyDataSetChanged();
				}
			}

			//获取文教库ID  并将对应的adapter设置为点击态
			for (int i = 0; i < articleRepositoriesSize; i++) {
				if (columnId == articleRepositories.get(i)
						.getArticleRepositoryId()) {
					articleRepositoryAdapter.setSelectedItem(i);
					articleRepositoryAdapter.notifyDataSetChanged();
				}
			}
		}
	}



	/**
	 * commit writes both keys at once and only after a confirm. Leaving with the back button keeps
	 * whatever choice was saved before.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		SharedPreferences sp = getSharedPreferences("PTeachingLib",
				MODE_PRIVATE);
		// 指定写回数据的对象
		SharedPreferences.Editor ed = sp.edit();
		// 要记录的数据
		if (cancerIdString != null && columnIdString != null) {
			ed.putString(PTEACHINGLIBCANCERID, cancerIdString);
			ed.putString(PTEACHINGLIBCOLUMNID, columnIdString);
			ed.commit();
		}
	}

}
