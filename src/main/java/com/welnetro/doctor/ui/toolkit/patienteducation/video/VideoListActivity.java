/*
 * Displays a pull-to-refresh list of Video items and opens VideoPlayActivity for a tapped item,
 * passing it under the "video" extra. initData finds the views and makes the title's left button
 * finish the screen. It then sets up the list and calls getVideoList, which shows the loading
 * state while list is empty and the content otherwise.
 */
package com.welnetro.doctor.ui.toolkit.patienteducation.video;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.ViewAttacher;
import com.welnetro.doctor.common.view.TitleView;
import com.welnetro.doctor.ui.BaseActivity;
import com.welnetro.doctor.ui.registered.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class VideoListActivity extends BaseActivity implements
		View.OnClickListener {
	private TitleView title;
	private PullToRefreshListView ptrLv;
	private LoadingView ldv;
	private ListView lv;
	private VideoAdapter adapter;
	private List<Video> list = new ArrayList<Video>();
	private int pageSize = 10;
	private int pageNo = 1;
	private boolean hasNextPage = false;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_video_list;
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initData() {
		ldv = (LoadingView) findViewById(R.id.ldv);
		ptrLv = (PullToRefreshListView) findViewById(R.id.ptrLv);
		title = (TitleView) findViewById(R.id.title);
		ViewAttacher.attach(this);
		title.setOnTitleClickListener(new TitleView.OnTitleClickListener() {

			@Override
			public void onRightClick(int i) {
			}

			@Override
			public void OnLeftClick(int i) {
				finish();
			}
		});
		// setUpLv reads ptrLv, so it must run after the findViewById calls above.
		setUpLv();
		getVideoList();
	}

	@Override
	protected void refreshData() {
	}

	public void getVideoList() {
		// With no items, e.g. on first entry, the loading view shows; once list holds any item the
		// content shows.
		if (list.size() == 0) {
			ldv.switchToLoading();
		} else {
			ldv.switchToContent();
		}
	}

	private void setUpLv() {
		// The pull-to-refresh wrapper holds an inner ListView, and styling, adapter and click
		// handling go on that inner view.
		lv = ptrLv.getRefreshableView();
		lv.setCacheColorHint(this.getResources().getColor(
				R.color.article_div_color));
		lv.setDivider(this.getResources().getDrawable(
				R.color.article_div_color));
		lv.setDividerHeight(1);
		adapter = new VideoAdapter(this, list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is read back from the adapter at the tapped position and sent whole in
				// the intent.
				Video video = (Video) parent.getAdapter().getItem(position);
				Intent intent = new Intent(VideoListActivity.this,
						VideoPlayActivity.class);
				intent.putExtra("video", video);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	private void search(String key) {

	}

}
