/*
 * A ListView that shows a loading panel as a footer and asks a listener for the next page when the
 * user lifts a finger after dragging upward near the end of the list. The constructors inflate the
 * panel, wrap it in a footer container and register the view as its own scroll listener, passing
 * scroll callbacks on to the listener given through setOnScrollListener. A request sets a busy
 * flag and shows the progress bar. The caller must then call onPageNextComplete, which clears the
 * flag and either keeps the panel or hides it; hiding it blocks further requests until the panel
 * is shown again.
 */
package com.welnetro.doctor.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnetro.doctor.R;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	private static final String TAG = "LoadMoreListView";
	
	private LinearLayout mPageNextView;
	private LinearLayout mFooterView;
	private LinearLayout pageNextLoadingLayout;
	private ProgressBar mProgressBar;
	private TextView loadText;
	
	private OnScrollListener mOnScrollListener;

	private OnPageNextListener mOnPageNextListener;

	/**
	 * Gates isPageNext; it is cleared only when the panel is set to GONE and set again by any
	 * progress-bar visibility change.
	 */
	private boolean isLoadMoreVisible = true;
	private boolean isPageNexting = false;

	private int mLastMotionY;
	/**
	 * The panel's original child count, so removePageNextFirstChildView removes only children
	 * added after inflation.
	 */
	private int pageNextInitChildCount;

	public LoadMoreListView(Context context) {
		super(context);
		initialize(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	public void setOnPageNextListener(OnPageNextListener l) {
		mOnPageNextListener = l;
	}

	private void initialize(Context context) {

		addFooterView(context);
		// Starts with the panel hidden and requests blocked until the caller shows it.
		onPageNextComplete(false);
	}

	public void addFooterView(Context context) {
		// 初始化底部view
		pageNextInit();
		
		// Added with no data and not selectable.
		addFooterView(mFooterView, null, false);
		addPageNextView();

		// Registered on super because the override below only stores the outside listener.
		super.setOnScrollListener(this);
	}

	// 初始化底部loadingPanel
	private void pageNextInit() {
		mPageNextView = (LinearLayout) ((LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.page_next_loading_view, null);
		mProgressBar = (ProgressBar) mPageNextView
				.findViewById(R.id.progressBar1);
		loadText = (TextView) mPageNextView.findViewById(R.id.loading_more);
		pageNextLoadingLayout = (LinearLayout) mPageNextView
				.findViewById(R.id.loadingLayout);
		
		mFooterView = new LinearLayout(getContext());
		pageNextInitChildCount = mPageNextView.getChildCount();
	}

	private void addPageNextView() {
		LinearLayout.LayoutParams lPage = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Clears the container so it holds the panel exactly once.
		mFooterView.removeAllViews();
		mFooterView.addView(mPageNextView, lPage);
	}

	public void removePageNextFirstChildView() {
		if (mPageNextView.getChildCount() > pageNextInitChildCount) {
			mPageNextView.removeViewAt(0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			// No footer means no load-more panel, so no request.
			if (getFooterViewsCount() > 0) {
				if (!isVerticalScrollBarEnabled()) {
					setVerticalScrollBarEnabled(true);
				}
				// A negative delta means the finger moved up. With an adapter count of 11, a
				// visible last position of 9 or more triggers a request.
				if ((y - mLastMotionY) < 0
						&& this.getLastVisiblePosition() >= this.getAdapter()
								.getCount() - 2) {
					isPageNext();
				}
			}
			break;
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		}

		return super.onTouchEvent(ev);
	}

	// 监听滚动事件
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	// 操作下一页请求
	private void isPageNext() {
		// The busy flag stops repeat requests while a page is loading.
		if (mOnPageNextListener != null && !isPageNexting
				&& isLoadMoreVisible()) {
			prepareForPageNext();
			setProgressBarVisibility(View.VISIBLE);
			mOnPageNextListener.onPageNext();
		}
	}

	public void prepareForPageNext() {
		isPageNexting = true;
	}

	/**
	 * True keeps the panel with the spinner hidden; false hides both and blocks requests.
	 */
	public void onPageNextComplete(boolean isHasMore) {
		isPageNexting = false;
		setPageNextViewVisibility(View.VISIBLE);
		if (isHasMore) {
			setProgressBarVisibility(View.GONE);
		} else {
			setPageNextViewVisibility(View.GONE);
		}
	}

	public void setLoadMoreVisible(boolean isVisible) {
		if (isVisible) {
			setProgressBarVisibility(View.GONE);
		} else {
			setPageNextViewVisibility(View.GONE);
		}
		// Assigned last so it overrides the flag the helper calls set.
		isLoadMoreVisible = isVisible;
	}

	public void setProgressBarVisibility(int visible) {
		// Any call marks load-more available and shows the panel; only the spinner takes the given
		// visibility.
		isLoadMoreVisible = true;
		try {
			mPageNextView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(visible);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setPageNextViewVisibility(int visible) {
		if (visible == View.GONE) {
			isLoadMoreVisible = false;
		} else {
			isLoadMoreVisible = true;
		}
		mPageNextView.setVisibility(visible);
		mProgressBar.setVisibility(visible);
	}

	public interface OnPageNextListener {
		void onPageNext();
	}

	public boolean isLoadMoreVisible() {
		return isLoadMoreVisible;
	}

}
