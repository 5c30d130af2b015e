/*
 * Wraps a chat list in a vertical layout, with a prompt bar at index 0 whose height shows the
 * pull. onInterceptTouchEvent takes over a drag once it passes the touch slop: downward when the
 * list is at its top and loading is on, or upward when it is at its bottom and bounce is on.
 * onTouchEvent then grows the bar or shifts the list. On release it either calls refresh, which
 * shows loading and calls refreshData after a delay, or resetTopView, which returns the bar to its
 * idle height.
 */
package com.welnetro.doctor.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnetro.doctor.ui.chatting.base.OnListViewBottomListener;
import com.welnetro.doctor.ui.chatting.base.OnListViewTopListener;
import com.welnetro.doctor.ui.chatting.base.OnRefreshAdapterDataListener;

/**
 * 包住聊天列表的下拉加载控件。列表在顶部时向下拖动，顶部出现提示条，拉够高度松手后
 * 回调 OnRefreshAdapterDataListener.refreshData() 加载更早的消息。
 * 布局中它的唯一子控件就是列表；顶部提示条由控件自己加在最上面。
 */
public class ECPullDownView extends LinearLayout {

	/**
	 * Bar height while loading, and the pull height at which a release starts a load; converted to
	 * pixels in the constructor.
	 */
	private static final int TOP_VIEW_HEIGHT_DP = 40;
	/** 顶部最多拉开的高度 */
	private static final int MAX_PULL_DP = 100;
	/** 松手后显示“加载中”的时长 */
	private static final int REFRESH_SHOW_MS = 300;

	private static final int PULL_NONE = 0;
	private static final int PULL_TOP = 1;
	private static final int PULL_BOTTOM = 2;

	private final LinearLayout mTopView;
	private final ProgressBar mTopProgress;
	private final TextView mTopText;
	private final int mTopViewHeight;
	private final int mMaxPull;
	private final int mTouchSlop;

	/** true 时关闭下拉加载 */
	private boolean mIsCloseTopAllowRefersh;
	/** 空闲时是否显示顶部提示条 */
	private boolean mTopViewInitialize;
	/** 列表在底部时向上拖动是否回弹 */
	private boolean mHasbottomViewWithoutscroll;
	/**
	 * True from refresh until its delayed callback runs; it blocks new loads and stops
	 * resetTopView from collapsing the bar.
	 */
	private boolean mRefreshing;
	/**
	 * Which drag this view has taken over; set on interception and cleared on release or on the
	 * next down.
	 */
	private int mPulling = PULL_NONE;
	/**
	 * Moved to the point where the slop was crossed when a drag is taken over, so the pull starts
	 * from zero.
	 */
	private float mDownY;

	private OnRefreshAdapterDataListener mOnRefreshAdapterDataListener;
	private OnListViewTopListener mOnListViewTopListener;
	private OnListViewBottomListener mOnListViewBottomListener;

	public ECPullDownView(Context context) {
		this(context, null);
	}

	public ECPullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		float density = getResources().getDisplayMetrics().density;
		mTopViewHeight = (int) (TOP_VIEW_HEIGHT_DP * density);
		mMaxPull = (int) (MAX_PULL_DP * density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mTopView = new LinearLayout(context);
		mTopView.setOrientation(HORIZONTAL);
		mTopView.setGravity(Gravity.CENTER);
		mTopProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mTopProgress.setVisibility(View.GONE);
		mTopView.addView(mTopProgress);
		mTopText = new TextView(context);
		mTopText.setPadding((int) (8 * density), 0, 0, 0);
		mTopView.addView(mTopText);
		// The bar starts at height 0; children from the layout are added after it, which is why
		// getContentView reads index 1.
		addView(mTopView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		resetTopView();
	}

	public void setOnRefreshAdapterDataListener(OnRefreshAdapterDataListener listener) {
		mOnRefreshAdapterDataListener = listener;
	}

	public void setOnListViewTopListener(OnListViewTopListener listener) {
		mOnListViewTopListener = listener;
	}

	public void setOnListViewBottomListener(OnListViewBottomListener listener) {
		mOnListViewBottomListener = listener;
	}

	/**
	 * @param close true 关闭下拉加载并收起提示条，false 打开
	 */
	public void setIsCloseTopAllowRefersh(boolean close) {
		mIsCloseTopAllowRefersh = close;
		resetTopView();
	}

	/**
	 * @param show 空闲时是否在顶部显示“下拉加载更多”
	 */
	public void setTopViewInitialize(boolean show) {
		mTopViewInitialize = show;
		resetTopView();
	}

	/**
	 * @param bounce 列表在底部时向上拖动是否回弹
	 */
	public void setHasbottomViewWithoutscroll(boolean bounce) {
		mHasbottomViewWithoutscroll = bounce;
	}

	/** 顶部提示条当前高度 */
	public int getTopViewHeight() {
		return mTopView.getLayoutParams().height;
	}

	/**
	 * 直接开始加载（列表停在顶部时调用）；下拉加载关闭或正在加载时不做任何事
	 */
	public void startTopScroll() {
		if (canRefresh()) {
			refresh();
		}
	}

	private boolean canRefresh() {
		return !mIsCloseTopAllowRefersh && !mRefreshing
				&& mOnRefreshAdapterDataListener != null;
	}

	private boolean isListAtTop() {
		// With no top listener the list always counts as at the top, while with no bottom listener
		// it never counts as at the bottom, so bounce needs a listener.
		return mOnListViewTopListener == null || mOnListViewTopListener.getIsListViewToTop();
	}

	private boolean isListAtBottom() {
		return mOnListViewBottomListener != null
				&& mOnListViewBottomListener.getIsListViewToBottom();
	}

	private View getContentView() {
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			// With a slop of 16 px, for example, a 20 px downward move with the list at its top
			// starts PULL_TOP, and returning true sends later events to onTouchEvent.
			if (dy > mTouchSlop && canRefresh() && isListAtTop()) {
				mPulling = PULL_TOP;
				mDownY = ev.getY();
				return true;
			}
			if (dy < -mTouchSlop && mHasbottomViewWithoutscroll && isListAtBottom()) {
				mPulling = PULL_BOTTOM;
				mDownY = ev.getY();
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mPulling == PULL_NONE) {
			return super.onTouchEvent(ev);
		}
		float dy = ev.getY() - mDownY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (mPulling == PULL_TOP) {
				// Half the finger distance is added to the idle height and clamped to 0..mMaxPull.
				// At density 2, mTopViewHeight is 80 and mMaxPull is 200, so a 200 px drag from an
				// idle height of 0 gives 100 and the release prompt.
				int height = (int) Math.max(0, Math.min(mMaxPull, getIdleTopHeight() + dy / 2));
				setTopViewHeight(height);
				mTopText.setText(height >= mTopViewHeight ? "松开加载更多" : "下拉加载更多");
			} else {
				View content = getContentView();
				if (content != null) {
					content.setTranslationY(Math.min(0, Math.max(-mMaxPull, dy / 2)));
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPulling == PULL_TOP) {
				// Only a real release past the threshold loads. Otherwise mPulling is cleared
				// first, because resetTopView does nothing while a top pull is active.
				if (ev.getAction() == MotionEvent.ACTION_UP && getTopViewHeight() >= mTopViewHeight) {
					refresh();
				} else {
					mPulling = PULL_NONE;
					resetTopView();
				}
			} else {
				View content = getContentView();
				if (content != null) {
					content.setTranslationY(0);
				}
			}
			mPulling = PULL_NONE;
			return true;
		default:
			return true;
		}
	}

	/**
	 * 显示“加载中”，稍后回调加载；回调时提示条仍在，界面可用 getTopViewHeight() 定位
	 */
	private void refresh() {
		mRefreshing = true;
		setTopViewHeight(mTopViewHeight);
		mTopProgress.setVisibility(View.VISIBLE);
		mTopText.setText("加载中…");
		// The bar keeps its full height and progress until the callback, which then resets it.
		postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mOnRefreshAdapterDataListener != null) {
					mOnRefreshAdapterDataListener.refreshData();
				}
				mRefreshing = false;
				resetTopView();
			}
		}, REFRESH_SHOW_MS);
	}

	private int getIdleTopHeight() {
		return mTopViewInitialize && !mIsCloseTopAllowRefersh ? mTopViewHeight : 0;
	}

	private void resetTopView() {
		if (mRefreshing || mPulling == PULL_TOP) {
			return;
		}
		mTopProgress.setVisibility(View.GONE);
		mTopText.setText("下拉加载更多");
		setTopViewHeight(getIdleTopHeight());
	}

	private void setTopViewHeight(int height) {
		ViewGroup.LayoutParams params = mTopView.getLayoutParams();
		// Layout is requested only when the height actually changes, since many MOVE events carry
		// the same value.
		if (params.height != height) {
			params.height = height;
			mTopView.setLayoutParams(params);
		}
	}
}
