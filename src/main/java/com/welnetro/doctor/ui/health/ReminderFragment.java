/*
 * Shows a paged list of reminder entries for the patient in contacts, inside a pull-to-refresh
 * list. The first view creation requests page 1. Pulling from the top restarts at page 1, and
 * pulling from the bottom asks for the next page only while hasNextPage is true. Each response
 * adds parsed items to the list behind the adapter, moves pageNo on and resets hasNextPage, which
 * onFinish uses to set the bottom labels. setContacts must be called before the view is created.
 */
package com.welnetro.doctor.ui.health;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.ui.contact.wight.SortModel;
import com.welnetro.doctor.ui.registered.LoadingView;
import com.welnetro.doctor.ui.toolkit.hospitalarrange.adapter.HistoryArrangeAdapter;
import com.welnetro.doctor.ui.toolkit.hospitalarrange.bean.HospitalArrangeBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReminderFragment extends Fragment{

	private View rootView;

	private PullToRefreshListView ptr;

	private ListView lv;

	private HistoryArrangeAdapter adapter;

	/**
	 * Last pull direction from the pull event listener, read by the refresh listener to choose
	 * between restarting and paging on.
	 */
	private PullToRefreshBase.Mode direction;

	private LoadingView ldv;

	/**
	 * Sent to the server, and also the threshold: a page shorter than this ends paging.
	 */
	private int pageSize = 5;

	private int pageNo = 1;

	private boolean hasNextPage = false;

	private List<HospitalArrangeBean> list = new ArrayList<HospitalArrangeBean>();

	private SortModel contacts;

	public SortModel getContacts() {
		return contacts;
	}

	public void setContacts(SortModel contacts) {
		this.contacts = contacts;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is cached, so the rows and data are kept and the first load runs only
		// once.
		if (rootView == null) {
			rootView = createView(inflater, container, savedInstanceState);
		}
		// A view can have only one parent, so the cached root is detached from its old container
		// before the framework adds it again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_reminder, container,
				false);
		ptr = (PullToRefreshListView) view.findViewById(R.id.ptr);
		ldv = (LoadingView) view.findViewById(R.id.ldv);
		setUpListView();
		loadRemind();
		return view;
	}

	private void setUpListView() {
    	lv = ptr.getRefreshableView();
		ptr.setMode(PullToRefreshBase.Mode.BOTH);
		lv.setCacheColorHint(getResources().getColor(
				android.R.color.transparent));
		lv.setSelector(android.R.color.transparent);
		lv.setCacheColorHint(0);
		lv.setDividerHeight(0);
		lv.setEnabled(false);
		adapter = new HistoryArrangeAdapter(getActivity(), list, true);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		ptr.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				ReminderFragment.this.direction = direction;
			}
		});
		ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A top pull starts over. After pages 1 to 3, pageNo is 4, and this sets it back
				// to 1, so onEnd clears the list first.
				if (direction == PullToRefreshBase.Mode.PULL_FROM_START) {
					hasNextPage = true;
					pageNo = 1;
					loadRemind();
				} else if (direction == PullToRefreshBase.Mode.PULL_FROM_END) {
					if (hasNextPage) {
						loadRemind();
					} else {
						// With no further page, the indicator is stopped without sending a
						// request.
						ptr.onRefreshComplete();
					}
				}
			}
		});
	}

    public void loadRemind() {
		// The full loading view appears only while the list is empty; later loads keep the rows
		// visible.
		if(list.size() == 0){
			ldv.switchToLoading();
		}else {
			ldv.switchToContent();
		}
		// contacts must be non-null here, and pageNo with pageSize selects the slice.
		APIService.getInstance().getRemindList(getActivity(), "", contacts.getPatientsId(), "1", "", pageNo, pageSize, new HttpHandler() {
			@Override
			public void onEnd(String code, String message, JSONObject resultJo) {
				super.onEnd(code, message, resultJo);
				JSONArray ja = resultJo.optJSONArray("list");
				if(ja != null){
					GsonBuilder gb = new GsonBuilder();
					gb.setDateFormat("yyyy-MM-dd");
					Gson gson = gb.create();
					Type type = new TypeToken<ArrayList<HospitalArrangeBean>>(){}.getType();
					// The list is cleared only when the page-1 reply arrives, so the old rows stay
					// until their replacements are parsed.
					if (pageNo == 1) {
						list.clear();
						adapter.notifyDataSetChanged();
					}
					ArrayList<HospitalArrangeBean> subList = gson.fromJson(ja.toString(), type);
					if(!subList.isEmpty()){
						list.addAll(subList);
						adapter.notifyDataSetChanged();
					}
					// With pageSize 5, a page of 3 items ends paging. A full page of 5 keeps it
					// open, so the next pull may return an empty page that ends it then.
					if (subList.size() < pageSize) {
						hasNextPage = false;
					} else {
						hasNextPage = true;
					}
					pageNo++;
				}else{
					// A reply without a list stops paging and leaves pageNo unchanged.
					hasNextPage = false;
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if(ptr.isRefreshing()){
					ptr.onRefreshComplete();
				}
				ldv.switchToContent();
				// This proxy covers only the bottom layout (start false, end true). When paging
				// has ended it shows a fixed end-of-data text with no drawable; otherwise it
				// restores the standard strings and the rotate drawable.
				ILoadingLayout loading = ptr.getLoadingLayoutProxy(false,
						true);
				if (!hasNextPage) {
					loading.setPullLabel("没有数据了哦");
					loading.setLoadingDrawable(null);
					loading.setLastUpdatedLabel("没有数据了哦");
					loading.setRefreshingLabel("");
				} else {

					String pullLabel = getResources().getString(
							R.string.pull_to_refresh_pull_label);
					Drawable loadingDrawable = getResources().getDrawable(
							R.drawable.default_ptr_rotate);
					loading.setPullLabel(pullLabel);
					loading.setLoadingDrawable(loadingDrawable);
					loading.setRefreshingLabel(getResources().getString(
							R.string.pull_to_refresh_from_bottom_refreshing_label));

				}
			}
		});
	}
	
}
