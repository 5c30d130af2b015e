/*
 * Shows paginated article search results for a keyword, loading pages from the server and
 * appending them to one list that backs the list adapter. setKeyword resets to page 1 and calls
 * search, which switches the LoadingView state and sends the request. The HttpHandler callbacks
 * replace or append results, set hasNextPage from the server's currentPage and totalPage, and roll
 * pageNo back when a request fails. Pull-to-refresh stores the pull direction in onPullEvent so
 * that onRefresh can choose between reloading page 1 and fetching the next page. The root view is
 * built once and reused across onCreateView calls, so views and listeners are set up only on first
 * creation.
 */
package com.welnetro.doctor.ui.toolkit.patienteducation.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.ui.registered.LoadingView;
import com.welnetro.doctor.ui.toolkit.patienteducation.activity.ArticleActivity;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.ArticleInfo;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.DefaultArticleInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文章搜索结果页面
 */
public class ArticleSearchFragment extends Fragment {
	private View rootView;
	private OnFragmentInteractionListener mListener;
	/**
	 * Last pull direction reported by onPullEvent and read by onRefresh; while it is still null,
	 * neither onRefresh branch runs.
	 */
	private PullToRefreshBase.Mode direction;
	private PullToRefreshListView ptr;
	private ListView lv;
	/**
	 * Page size sent with every request.
	 */
	private int pageSize = 10;
	/**
	 * One-based page to request; on success it is overwritten by the server's currentPage.
	 */
	private int pageNo = 1;
	/**
	 * True only while the last response had currentPage below totalPage.
	 */
	private boolean hasNextPage = false;
	private SearchAdapter adapter;
	// 根据关键字进行搜索
	private String keyword = "";

	private TextView tvKeyword;
	private ViewGroup lyEmpty;
	private ViewGroup lyResult;
	private LoadingView ldv;

	/**
	 * The adapter keeps this same list object, so changing it and then calling
	 * notifyDataSetChanged updates the rows.
	 */
	private List<ArticleInfo> list = new ArrayList<ArticleInfo>();

	public static ArticleSearchFragment newInstance() {

		ArticleSearchFragment fragment = new ArticleSearchFragment();
		Bundle args = new Bundle();

		fragment.setArguments(args);
		return fragment;
	}

	public ArticleSearchFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated only on the first call, so createView and setUpListView run once per fragment
		// instance.
		if (rootView == null) {
			rootView = createView(inflater, container, savedInstanceState);
		}
		// 因为共用一个Fragment视图，所以当前这个视图已被加载到Activity中，必须先清除后再加入Activity
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_article_search, container,
				false);
		ViewAttacher.attach(v, this);
		// Relies on ViewAttacher.attach having filled ptr and the other view fields just before.
		setUpListView();
		return v;
	}

	public String getKeyword() {
		return keyword;
	}

	/**
	 * Empty keywords and repeats of the current keyword are ignored, so searching the same word
	 * twice does not refetch. Resetting pageNo to 1 makes the response clear the old results.
	 */
	public void setKeyword(String keyword) {
		if (!TextUtils.isEmpty(keyword) && !this.keyword.equals(keyword)) {
			this.keyword = keyword;
			this.pageNo = 1;
			search();
		}
	}
	private void setUpListView(){
		lv = ptr.getRefreshableView();
		// Only the bottom pull is enabled, so onRefresh normally receives PULL_FROM_END.
		ptr.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		lv.setCacheColorHint(getResources().getColor(
				android.R.color.transparent));
		lv.setSelector(R.color.white);
		lv.setDivider(null);
		lv.setDividerHeight(0);
		
		adapter = new SearchAdapter(getActivity(),
				list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Adapter adapter = parent.getAdapter();
				// SearchAdapter.getItem returns null when position is past the end of the list,
				// which the null check guards.
				ArticleInfo articleInfo = (ArticleInfo) adapter.getItem(position);
				if (articleInfo != null) {
					Intent intent1 = new Intent(getActivity(),
							ArticleActivity.class);
					intent1.putExtra(ArticleActivity.ARTICLE_ID, articleInfo.getArticleId());
					startActivityForResult(intent1, 0);
				}
			}
		});
		ptr.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					PullToRefreshBase.State state, PullToRefreshBase.Mode pullDirection) {
				direction = pullDirection;
			}
		});
		ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Setting hasNextPage to true first makes search keep the result layout visible
				// instead of switching to the full loading view.
				if (direction == PullToRefreshBase.Mode.PULL_FROM_START) {
					hasNextPage = true;
					pageNo = 1;
					search();
				} else if (direction == PullToRefreshBase.Mode.PULL_FROM_END) {
					if (hasNextPage) {
						pageNo++;
						search();
					} else {
						// With no next page no request is sent, so the refresh is completed here
						// to stop the spinner.
						ptr.onRefreshComplete();
					}
				}
			}
		});
		
	}
	/**
	 * Does nothing for an empty keyword. The full loading view shows only for a first search, when
	 * the list is empty and no next page is known; otherwise the result layout stays visible
	 * during the load.
	 */
	private void search() {
		if (!TextUtils.isEmpty(keyword) ) {
			if(list.size()==0&&!hasNextPage){
				ldv.switchToLoading();
			}else{
				ldv.switchTo(R.id.lyResult);
			}
			
			// Captured so the failure callbacks can roll back. For example, if a pull for page 3
			// fails, pageNo goes back to 2 and the next pull asks for 3 again.
			final int requestedPage = pageNo;
			APIService.getInstance().getArticleByKeyword(getActivity(), keyword,pageSize,pageNo,new HttpHandler() {
						@Override
						public void onFinish() {
							super.onFinish();
							// Runs after the request ends: it stops the pull spinner, then picks
							// the empty or result layout from the list's current size.
							if (ptr.isRefreshing()) {
								ptr.onRefreshComplete();
							}
							if(list.isEmpty()){
								ldv.switchTo(R.id.lyEmpty);
							}else{
								ldv.switchTo(R.id.lyResult);
							}
							ILoadingLayout layoutProxy = ptr
									.getLoadingLayoutProxy(false, true);
							// With no next page, every bottom-pull label shows the no-more text
							// and the spinner drawable is removed; otherwise the standard labels
							// and drawable are restored.
							if (!hasNextPage) {
								String noMore="没有数据了哦";
								layoutProxy.setPullLabel(noMore);
								layoutProxy.setReleaseLabel(noMore);
								layoutProxy.setLoadingDrawable(null);
								layoutProxy.setLastUpdatedLabel("");
								layoutProxy.setRefreshingLabel(noMore);
							}else{
							// getResources needs the fragment to be attached, so the labels are
							// restored only while isAdded is true.
							if ( isAdded()) {
								layoutProxy.setPullLabel(getResources()
										.getString(R.string.pull_to_refresh_pull_label));
								layoutProxy
										.setRefreshingLabel(getResources()
												.getString(
														R.string.pull_to_refresh_from_bottom_refreshing_label));
								layoutProxy.setReleaseLabel(getResources()
										.getString(
												R.string.pull_to_refresh_from_bottom_release_label));
								layoutProxy.setLoadingDrawable(getResources()
										.getDrawable(R.drawable.default_ptr_rotate));
							}
							}
						}

						@Override
						public void onFailure(String errorCode, String msg) {
							// A failed first page clears the stale results. pageNo is checked
							// here, before the rollback below changes it.
							if (pageNo == 1) {
								list.clear();
							}
							if (requestedPage > 1) {
								pageNo = requestedPage - 1;
							}
							adapter.notifyDataSetChanged();
							super.onFailure(errorCode, msg);
						}

						@Override
						public void onError() {
							if (requestedPage > 1) {
								pageNo = requestedPage - 1;
							}
							super.onError();
						}

						@Override
						public void onEnd(String resultCode, String errMessage,
								JSONObject resultJo) {
							super.onEnd(resultCode, errMessage, resultJo);
							
								tvKeyword.setText(keyword+" 的搜索结果");
								// optInt returns 0 when currentPage is missing. For example,
								// currentPage 2 with totalPage 3 appends the page and keeps
								// hasNextPage true; currentPage 3 sets it false.
								pageNo = resultJo.optInt("currentPage");
								int totalPage = resultJo.optInt("totalPage");
								JSONArray ja = resultJo.optJSONArray("list");
								if (ja != null) {
									Gson gson = new Gson();
									Type type = new TypeToken<ArrayList<DefaultArticleInfo>>() {
									}.getType();
									// Page 1 replaces the list, and later pages append to it.
									if (pageNo == 1) {
										list.clear();
									}
									ArrayList<DefaultArticleInfo> resultList = gson
											.fromJson(ja.toString(), type);
									if(!resultList.isEmpty()){
										list.addAll(resultList);
									}
									adapter.notifyDataSetChanged();
									if (pageNo < totalPage) {
										hasNextPage = true;
									} else {
										hasNextPage = false;
									}
								}else{
									// A response without a list array empties the results but
									// leaves hasNextPage unchanged.
									list.clear();
									adapter.notifyDataSetChanged();
								}
						}
					});
		}
	}

	// event方法
	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}


	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}
	/**
	 * Reads the fragment's shared list and shows each article's title and modify date in one row.
	 */
	public class SearchAdapter extends BaseAdapter {
		private Context context;
		private List<ArticleInfo> list;

		public SearchAdapter(Context context, List<ArticleInfo> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions at or past the end of the list return null instead of throwing.
			return position < list.size() ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ArticleInfo info = (ArticleInfo) getItem(position);
			// A new row is inflated and given a Holder only when no recycled view is passed in;
			// recycled rows reuse the Holder stored in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.li_article_search_result, parent, false);
				Holder holder = new Holder();
				ViewAttacher.attach(convertView, holder);
				convertView.setTag(holder);
			}
			Holder holder = (Holder) convertView.getTag();
			holder.tvTitle.setText(info.getTitle());
			holder.tvDate.setText(info.getModifyDate());
			return convertView;
		}

		class Holder {
			TextView tvTitle;
			TextView div;
			TextView tvDate;
		}
	}

}
