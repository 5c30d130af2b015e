/*
 * Base fragment for an article list screen: onCreateView inflates the layout, and configListView
 * wires the ListView to an ArticleListAdapter with an empty view and click handling. Subclasses
 * load data off the main thread and post it to the shared handler, which updates the adapter on
 * the looper that created the fragment. Tapping a row opens a video or article screen for a result
 * and logs an analytics event for two known subclasses.
 */
package com.welnetro.doctor.ui.toolkit.patienteducation.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.ui.BaseFragment;
import com.welnetro.doctor.ui.toolkit.patienteducation.activity.ArticleActivity;
import com.welnetro.doctor.ui.toolkit.patienteducation.adapter.ArticleListAdapter;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.ArticleInfo;
import com.welnetro.doctor.ui.toolkit.patienteducation.video.VideoPlayActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public abstract class ArticleListFragment extends BaseFragment {
	protected ListView articleListView;
	protected FrameLayout lyEmpty;
	protected TextView emptyView;
	
	/**
	 * Message codes understood by handler; for the first two, msg.obj must carry a
	 * List<ArticleInfo>.
	 */
	protected static final int ARTICEL_INIT_REFRESH_DATA=16;
	protected static final int ARTICEL_MORE_DATA=17;
	protected static final int ARTICEL_CLEAR_DATA=18;

	/**
	 * Created with no looper argument, so it delivers on the thread that constructed the fragment,
	 * letting background threads hand results to the adapter.
	 */
	protected Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ARTICEL_INIT_REFRESH_DATA:
				// Messages may arrive before configListView has created the adapter; they are
				// dropped in that case.
				if(adapter!=null){
					@SuppressWarnings("unchecked")
					List<ArticleInfo> articleInfos=(List<ArticleInfo>)msg.obj;
					adapter.setArticleInfos(articleInfos);
				}
				break;
			case ARTICEL_MORE_DATA:
				if(adapter!=null){
					@SuppressWarnings("unchecked")
					List<ArticleInfo> articleInfos=(List<ArticleInfo>)msg.obj;
					adapter.addArticleInfos(articleInfos);
				}
				break;
			case ARTICEL_CLEAR_DATA:
 				if(adapter!=null){
					adapter.clearArticleList();
				}
				break;
			}
		};
	};
	
	protected ArticleListAdapter adapter;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView=inflater.inflate(R.layout.fragment_article_list, container,false);
		articleListView=(ListView) rootView.findViewById(R.id.articleListView);
		lyEmpty=(FrameLayout) rootView.findViewById(R.id.lyEmpty);
		emptyView=(TextView) rootView.findViewById(R.id.emptyTextView);
		// Runs after the three views are found because it uses articleListView and lyEmpty;
		// subclasses may override it.
		configListView();
		return rootView;
	}

	protected void configListView() {
		articleListView.setFooterDividersEnabled(false);
		articleListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		articleListView.setEmptyView(lyEmpty);
		adapter=new ArticleListAdapter(getActivity());
		articleListView.setAdapter(adapter);
		articleListView.setOnItemClickListener(onItemClickListener);
	}

	AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ArticleInfo item = (ArticleInfo) parent.getAdapter().getItem(position);
			if(item!=null){
				String article_id = item.getArticleId();
				Intent intent;
				// Type "2" opens the video player; any other type opens the article page with
				// isFromeArticle set.
				if (item.getType().equals("2")) {
					// 视频打开的页面
					intent = new Intent(getActivity(),VideoPlayActivity.class);
					intent.putExtra("article_id", article_id);
				} else {
					// 图文打开的页面
					intent = new Intent(getActivity(),ArticleActivity.class);
					intent.putExtra("article_id", article_id);
					intent.putExtra("isFromeArticle", true);
				}
				// Request code 1 lets a subclass's onActivityResult react when the opened screen
				// returns.
				startActivityForResult(intent, 1);
			}
			// 统计点击文章数
			if (ArticleListFragment.this instanceof DepartmentArticleFragment) {
				MobclickAgent.onEvent(getActivity(), "tool_mywarehouse_department_article");
			} else if (ArticleListFragment.this instanceof MyCollectionArticleListFragment) {
				MobclickAgent.onEvent(getActivity(), "tool_mywarehouse_collection_article");
			}
		}
	};
}
