/*
 * Shows the user's favourite articles, kept in a local store and synced from the server, with an
 * edit mode in which tapping a row removes it from favourites. initView first shows the store's
 * contents and then calls getArticleList, which sends the store's newest update time. Returned
 * rows are stamped with the current user id, written to the store, and the list is reloaded from
 * the store. getDataFromDB refills articleInfos from the store and posts message 1 to the handler.
 * The handler hides the progress dialog and then either refreshes the adapter or, when nothing is
 * left, leaves edit mode. The header row leads to the article library: the selection screen on the
 * first tap, and PTeachingLibActivity with saved ids after that.
 */
package com.welnetro.doctor.ui.toolkit.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.DateUtil;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleView;
import com.welnetro.doctor.common.view.TitleView.OnTitleClickListener;
import com.welnetro.doctor.storage.CollectionArticleInfoSqlManager;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.toolkit.patienteducation.activity.ArticleActivity;
import com.welnetro.doctor.ui.toolkit.patienteducation.activity.SearchActivity;
import com.welnetro.doctor.ui.toolkit.patienteducation.adapter.PatienteducationListAdapter;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.ArticleInfo;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.CollectionArticleInfo;
import com.welnetro.doctor.ui.user.UserManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PatientEducationActivity extends BaseActivity implements OnClickListener{

	private PullToRefreshListView ptr;
	private ListView developListView;
	private PatienteducationListAdapter patienteducationListAdapter;
	/**
	 * A response shorter than this many rows sets hasNextPage to false.
	 */
	private int pageSize = 10;
	/**
	 * The request carries no page number, so this only tells the first response, which clears the
	 * list, from later ones.
	 */
	private int pageNo = 1;
	private boolean hasNextPage = false;
	private List<ArticleInfo> articleInfos = new ArrayList<ArticleInfo>();
	private RelativeLayout progressdialog;
	/**
	 * Edit-mode flag of the adapter, as read at the last tap on the editor label.
	 */
	private boolean fobiden;
	private TitleView title;
	private RelativeLayout patientRelative;
	private TextView  collectionEditor;
	
	/**
	 * Made without a Looper argument, so it is bound to the thread that builds the activity;
	 * getDataFromDB posts to it so the list and labels are updated on that thread.
	 */
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1:
            	hideDialog();
                // An empty store leaves nothing to edit, so edit mode is turned off and the label
                // goes back to its edit text.
                if (articleInfos.isEmpty()) {
                	patienteducationListAdapter.setFobiden(false);
                	collectionEditor.setText("编辑");
                } else {
                	patienteducationListAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    };

	private Mode direction;
	public void getArticleList() {

		// The newest update time in the local store is sent to the server (none when nothing is stored).
		String strTime = CollectionArticleInfoSqlManager.getUpdataTime();
		
		// The dialog shows only while hasNextPage is false, which covers the first call.
		if(!hasNextPage){
			showDialog();
		}
		APIService.getInstance().getFavoriteArticleList(this, strTime, new HttpHandler() {

			@Override
			public void onFinish() {
				super.onFinish();
				hideDialog();
				if (ptr.isRefreshing()) {
					ptr.onRefreshComplete();
				}
				ILoadingLayout loading = ptr.getLoadingLayoutProxy(false, true);
				if (!hasNextPage) {
					String hintMsg = "没有数据了哦";
					loading.setPullLabel(hintMsg);
					loading.setReleaseLabel(hintMsg);
					loading.setLoadingDrawable(null);
					loading.setLastUpdatedLabel("");
					loading.setRefreshingLabel(hintMsg);
				} else {
					loading.setPullLabel(getResources().getString(R.string.pull_to_refresh_pull_label));
					loading.setRefreshingLabel(getResources().getString(R.string.pull_to_refresh_from_bottom_refreshing_label));
					loading.setReleaseLabel(getResources().getString(R.string.pull_to_refresh_from_bottom_release_label));
					loading.setLoadingDrawable(getResources().getDrawable(R.drawable.default_ptr_rotate));
				}
			}

			@Override
			public void onEnd(String code, String message, JSONObject resultJo) {
				super.onEnd(code, message, resultJo);
				// Only "000" touches the list. "001" just hides the dialog, any other code does
				// nothing here, and onFinish hides the dialog in every case.
				if("000".equals(code)){
					JSONArray ja = resultJo.optJSONArray("articleList");


					if (ja != null) {
						Gson gson = new Gson();
						Type type = new TypeToken<ArrayList<CollectionArticleInfo>>() {
						}.getType();
						if (pageNo == 1) {
							articleInfos.clear();
						}
						ArrayList<CollectionArticleInfo> subList = gson.fromJson(ja.toString(), type);
						// Stamping the current user id lets getArticleInfos and delArticle, which
						// both filter by that id, find these rows.
						for (CollectionArticleInfo info : subList) {
							info.setUserId(UserManager.getInstance().getSaveID());
						}
						if (!subList.isEmpty()) {
							articleInfos.addAll(subList);
							// getDataFromDB then clears articleInfos and refills it, so the rows
							// shown are what the store returns and not the rows added just above.
							CollectionArticleInfoSqlManager.batchInsertArticleInfo(subList);
							getDataFromDB();
						} else if (pageNo == 1) {
							getDataFromDB();
						}
						if (subList.size() < pageSize) {
							hasNextPage = false;
						} else {
							hasNextPage = true;
						}
						
						pageNo++;
					} else {
						hasNextPage = false;
					}
				}else if("001".equals(code)){
					hideDialog();
				}

			}

		});
	}

	@Override
	protected void initData() {
		ViewAttacher.attach(this);
		Log.i("initData", "initData");
		patientRelative.setOnClickListener(this);
		collectionEditor.setOnClickListener(this);
		developListView = ptr.getRefreshableView();
		ptr.setMode(Mode.PULL_FROM_END);
		developListView.setCacheColorHint(getResources().getColor(android.R.color.transparent));
		developListView.setSelector(R.color.white);
		developListView.setDivider(null);
		developListView.setDividerHeight(0);
		patienteducationListAdapter = new PatienteducationListAdapter(this, articleInfos, false);
		developListView.setAdapter(patienteducationListAdapter);
		developListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In normal mode a tap opens the article; in edit mode it removes that row from
				// favourites.
				if (!patienteducationListAdapter.isFobiden()) {
					ArticleInfo article = (ArticleInfo) parent.getAdapter().getItem(position);
					if (article != null) {
						Intent intent = new Intent(PatientEducationActivity.this, ArticleActivity.class);
						intent.putExtra(ArticleActivity.ARTICLE_ID, article.getArticleId());
						startActivityForResult(intent, 0);
					}
				} else {
					// Subtracts one from the list position to index patienteducationListAdapter
					// directly, while the branch above reads through the parent's adapter with the
					// position unchanged.
					ArticleInfo articleInfo = (ArticleInfo) patienteducationListAdapter.getItem(position-1);
					updateFavoriteArticle(articleInfo);

				}

			}
		});
		
		ptr.setOnPullEventListener(new OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView, State state, Mode direction) {
				PatientEducationActivity.this.direction = direction;
			}
		});
		ptr.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (direction == Mode.PULL_FROM_START) {
					hasNextPage = true;
					pageNo = 1;
					getArticleList();
				} else if (direction == Mode.PULL_FROM_END) {
					if (hasNextPage) {
						getArticleList();
					} else {
						ptr.onRefreshComplete();
					}
				}
			}
		});

		title.setOnTitleClickListener(new OnTitleClickListener() {

			@Override
			public void OnLeftClick(int index) {
				finish();
			}

			@Override
			public void onRightClick(int index) {
				Intent intent = new Intent(PatientEducationActivity.this, SearchActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Sends this one article id to the server. On "000" the article is removed from the local
	 * store, and the list is reloaded from the store.
	 */
	public void updateFavoriteArticle(final ArticleInfo articleInfo){
		showDialog();
		APIService.getInstance().updateFavoriteData(this, articleInfo.getArticleId(), false, new HttpHandler(){
			@Override
			public void onEnd(String code, String message, JSONObject resultJo) {
				super.onEnd(code, message, resultJo);
				// The row leaves the store only when the server answers "000"; on any other result
				// the store and list stay as they were.
				if("000".equals(code)){
					CollectionArticleInfoSqlManager.delArticle(articleInfo.getArticleId(), UserManager.getInstance().getSaveID());
					getDataFromDB();
				}
			}
			
			@Override
			public void onFailure(String code, String message) {
				super.onFailure(code, message);
			}
			
			@Override
			public void onError() {
				super.onError();
			}
			
			 @Override
	         public void onFinish() {
	                super.onFinish();
	                hideDialog();
	           
	        }
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Rereads the store whenever the activity comes back from being stopped, so the list
		// matches the store.
		getDataFromDB();
	}
	
	/**
	 * Replaces the whole list with the current user's rows from the store, then leaves the adapter
	 * update to the handler through message 1.
	 */
	public void getDataFromDB() {
		List<CollectionArticleInfo> articles = CollectionArticleInfoSqlManager.getArticleInfos(UserManager.getInstance().getSaveID());
		articleInfos.clear();
		articleInfos.addAll(articles);
		Message msg = handler.obtainMessage();
		msg.what = 1;
		handler.sendMessage(msg);
    }
	@Override
	protected int getLayoutID() {
		return R.layout.activity_patient_ducation;
	}

	@Override
	protected void initView() {
		// The stored rows are shown at once, before the server sync answers; the dialog stays up
		// until the handler or onFinish hides it.
		getDataFromDB();
		getArticleList();
		showDialog();
	}

	@Override
	protected void refreshData() {

	}
	@Override
	public void onClick(View v) {
		Intent intent;
		
		switch (v.getId()) {
		case R.id.patientRelative:
			SharedPreferences sp = getSharedPreferences("PatientEducation", 0);
			SharedPreferences.Editor ed = sp.edit();
			// "first_launch" defaults to true. The first tap opens the selection screen and stores
			// false, and later taps open the library with the ids saved under "PTeachingLib". If
			// those ids were never saved, they default to "", and PTeachingLibActivity's initData
			// then sends the user to the selection screen.
			if (sp.getBoolean("first_launch", true)) {
				intent = new Intent(this, SelectArticleActivity.class);
				ed.putBoolean("first_launch", false);
				ed.commit();
			} else {
				SharedPreferences savedData =getSharedPreferences("PTeachingLib", 0);
				String cancerId = savedData.getString("PTeachingLibcancerId", "");
				String columnId = savedData.getString("PTeachingLibcolumnId", "");
				intent = new Intent(this, PTeachingLibActivity.class);
				intent.putExtra("cancerId", cancerId);
				intent.putExtra("columnId", columnId);
			}
			startActivity(intent);
			break;
		case R.id.collectionEditor:
			// Edit mode toggles only while there are rows; the label shows its done text in edit
			// mode and its edit text otherwise.
			if(!articleInfos.isEmpty()){
			fobiden = patienteducationListAdapter.isFobiden();
			patienteducationListAdapter.setFobiden(fobiden ? false : true);
			if (!fobiden) {
				collectionEditor.setText("完成");
			} else {
				collectionEditor.setText("编辑");
			}
		}
			break;
		}
	}

}
