/*
 * Shows the logged-in user's favorited articles and videos in a list. onCreateView keeps one root
 * view, then setUpListView binds the adapter to the list field, reads stored favorites on a
 * background thread and asks the server for favorites newer than the latest stored update time.
 * Server results are batch-inserted into local storage and read back through getData. The handler
 * then refills the list, switches between the list and the empty view, and notifies the adapter.
 * The fragment passes itself to the article and video screens, and their callbacks start a fresh
 * server fetch.
 */
package com.welnetro.doctor.ui.toolkit.patienteducation.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.DateUtil;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.storage.CollectionArticleSqlManager;
import com.welnetro.doctor.ui.toolkit.patienteducation.activity.ArticalActivity;
import com.welnetro.doctor.ui.toolkit.patienteducation.adapter.ArticleListsAdapter;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.ArticleInfo;
import com.welnetro.doctor.ui.toolkit.patienteducation.video.VideoPlayActivity;
import com.welnetro.doctor.ui.user.UserManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**我的收藏_文章
 * 
 */
public class MyCollectionArticleFragment extends Fragment implements ArticalActivity.Iscancel,VideoPlayActivity.Iscancel {

	private ListView myCollectionListView;
	private FrameLayout lyEmpty;
	/**
	 * Shared by the adapter, onEnd and the handler, and changed in place by the last two.
	 */
	private List<ArticleInfo> list=new ArrayList<ArticleInfo>();
	private ArticleListsAdapter adapter;
	private View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is inflated only on the first call and reused when the fragment's view is
		// created again.
		if (rootView == null) {
			rootView = createView(inflater, container, savedInstanceState);
		}
		// A reused root view may still sit in its old container, and a view that already has a
		// parent cannot be returned for attaching again.
		ViewGroup parent = (ViewGroup) rootView.getParent();  
        if (parent != null) {  
            parent.removeView(rootView);  
        }  
        // Runs on every onCreateView, so a new adapter and click listener are set and both a local
        // read and a server fetch start each time.
        setUpListView();
		return rootView;
	}
	private View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_my_favorite, container, false);
		// myCollectionListView and lyEmpty are not assigned anywhere else in this class, so
		// setUpListView relies on them being filled from v here.
		ViewAttacher.attach(v, this);
		return v;
	}
	/**
	 * 
	 * 功能描述：加载listView,设置监听
	 *
	 */
	private void setUpListView(){
		myCollectionListView.setCacheColorHint(getResources().getColor(R.color.article_div_color));
		myCollectionListView.setSelector(R.color.black);
		myCollectionListView.setDivider(getResources().getDrawable(R.color.article_div_color));
		myCollectionListView.setDividerHeight(1);
		myCollectionListView.setEmptyView(lyEmpty);
		adapter=new ArticleListsAdapter(getActivity(), list,false);
		myCollectionListView.setAdapter(adapter);
		getData();
		myCollectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ArticleInfo ar = (ArticleInfo) parent.getAdapter().getItem(position);
				if (ar!=null) {
					ar.getId();
					// Type number 2 opens the video player and any other value opens the article
					// reader; both get the item under the "article" extra.
					if (ar.getTypeNum()==2) {
						Intent intent=new Intent(getActivity(), VideoPlayActivity.class);
						intent.putExtra("article", ar);
						startActivityForResult(intent, 0);
					}else{
						Intent intent=new Intent(getActivity(), ArticalActivity.class);
						intent.putExtra("article", ar);
						startActivityForResult(intent, 0);
					}
				}
			}
		});
		// Passes this fragment to both screens; cancal and videoPlaycancal below each call
		// loadArticalList(false).
		ArticalActivity.addListenner(this);
		VideoPlayActivity.addListenner(this);
		loadArticalList(true);
	}

	public void getData(){
		new Thread(new Runnable() {
			public void run() {
				// Runs off the main thread; the rows read here are handed to the handler, which
				// refills the list and redraws on the main thread.
				List<ArticleInfo> articleInfos = CollectionArticleSqlManager.getArticleInfos(UserManager.getInstance().getSaveID());
				Message message = handler.obtainMessage();
				message.obj = articleInfos;
				handler.sendMessage(message);
			}
		}).start();
	}
	
	
	/**
	 * 
	 * 功能描述：获取收藏文章列表
	 */
	private void loadArticalList(boolean needShowDialog){
	     if(UserManager.getInstance().isLogined()){
		long longTime=0;
		// Sorting puts the newest time last, e.g. {300, 100, 200} becomes {100, 200, 300} and 300
		// is used.
		long[] updataTimes = CollectionArticleSqlManager.getUpdataTime();
		String time ="";
		if (updataTimes!=null) {
			Arrays.sort(updataTimes);
			longTime=updataTimes[updataTimes.length-1];
		}
		// A null array or a newest time of 0 leaves time empty when it is sent.
		if (longTime!=0) {
			 time=DateUtil.getStringTime(longTime);
		}
		
		
		APIService.getInstance().getFavoriteArticleList(getActivity(), time,new HttpHandler() {
			
			@Override
			public void onFailure(String statusCode, String message) {
				super.onFailure(statusCode, message);
			}
			
			@Override
			public void onError() {
				super.onError();
			}
			
			@Override
			public void onFinish() {
				
				
			}

			@Override
			public void onEnd(String statusCode, String message, JSONObject resultJo) {
				super.onEnd(statusCode, message, resultJo);
				// Only status "000" with an articleList array changes anything; otherwise the list
				// and storage stay as they were.
				if("000".equals(statusCode)){
					JSONArray ja = resultJo.optJSONArray("articleList");
					if(ja != null){
						Gson gson = new Gson();
						Type type = new TypeToken<ArrayList<ArticleInfo>>(){}.getType();
						// The server rows fill list and are stored, then getData reads storage
						// back and the handler replaces list again.
						list.clear();
						ArrayList<ArticleInfo> subList = gson.fromJson(ja.toString(), type);
						list.addAll(subList);
						CollectionArticleSqlManager.batchInsertArticleInfo(list);
						getData();
					}
				}
			}

		
		});
	     }
	}
	

	/**
	 * Built with no looper argument, so handleMessage runs on the thread that creates the
	 * fragment.
	 */
	private Handler handler= new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			@SuppressWarnings("unchecked")
			List<ArticleInfo> articleInfos = (List<ArticleInfo>) msg.obj;
			list.clear();
			if (!articleInfos.isEmpty()) {
				list.addAll(articleInfos);
			}
			// Only one of the list and the empty view is shown, chosen by whether any rows
			// arrived.
			if (!list.isEmpty()) {
				lyEmpty.setVisibility(View.GONE);
				myCollectionListView.setVisibility(View.VISIBLE);
			}else{
				lyEmpty.setVisibility(View.VISIBLE);
				myCollectionListView.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
		};
	};
	@Override
	public void cancal() {
		loadArticalList(false);
		
	}
	@Override
	public void videoPlaycancal() {
		loadArticalList(false);
	}
	
}
