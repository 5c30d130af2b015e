/*
 * Shows adapter items one at a time, sliding the visible view up and the next one in from below
 * every three seconds. setupAdapter builds at most two views and binds items 0 and 1. A
 * self-reposting task calls scrollToNext, which animates both views; when the animation ends, they
 * swap roles and the view that left is bound to the item after the new current one. Scrolling runs
 * only after start, and stops while the view is detached.
 */
package com.welnetro.doctor.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.welnetro.doctor.ui.toolkit.hospitalarrange.adapter.JDViewAdapter;

/**
 * 上下滚动的公告条（仿京东快报）：一次显示一条，每隔3秒向上滚出下一条，循环播放。
 * 内容由JDViewAdapter提供；只有一条时不滚动。
 */
public class JDAdverView extends FrameLayout {

	/** 两次滚动的间隔 */
	private static final int GAP = 3000;
	/** 滚动动画时长 */
	private static final int ANIM_DURATION = 500;

	private JDViewAdapter mAdapter;
	/** 当前显示的一条和下面等着滚上来的一条 */
	private View mFirstView;
	private View mSecondView;
	/** 当前显示的是第几条 */
	private int mPosition;
	private boolean isStarted;

	private final Runnable mScrollTask = new Runnable() {
		@Override
		public void run() {
			scrollToNext();
			// The task reposts itself after each step and runs until removeCallbacks; start
			// removes any earlier chain first, so two timers never run at once.
			postDelayed(this, GAP);
		}
	};

	public JDAdverView(Context context) {
		super(context);
	}

	public JDAdverView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JDAdverView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAdapter(JDViewAdapter adapter) {
		mAdapter = adapter;
		setupAdapter();
	}

	/**
	 * 数据换了以后调用：从第一条重新开始
	 */
	public void reSetupAdapter() {
		setupAdapter();
	}

	/**
	 * 开始循环滚动
	 */
	public void start() {
		isStarted = true;
		removeCallbacks(mScrollTask);
		postDelayed(mScrollTask, GAP);
	}

	private void setupAdapter() {
		// Starting over drops both views and the position; with fewer than two items there is no
		// second view, and scrollToNext does nothing.
		removeAllViews();
		mFirstView = null;
		mSecondView = null;
		mPosition = 0;
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		mFirstView = mAdapter.getView(this);
		mAdapter.setItem(mFirstView, mAdapter.getItem(0));
		addView(mFirstView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		if (mAdapter.getCount() > 1) {
			mSecondView = mAdapter.getView(this);
			mAdapter.setItem(mSecondView, mAdapter.getItem(1));
			addView(mSecondView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			// 第二条先放在下面看不见的地方
			mSecondView.setTranslationY(getHeight());
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mSecondView != null) {
			// Before layout the height is 0, so the waiting view is moved below the frame again
			// once the real height is known.
			mSecondView.setTranslationY(h);
		}
	}

	private void scrollToNext() {
		final int count = mAdapter == null ? 0 : mAdapter.getCount();
		if (count < 2 || mFirstView == null || mSecondView == null) {
			return;
		}
		final int height = getHeight();
		final View out = mFirstView;
		final View in = mSecondView;
		out.animate().translationY(-height).setDuration(ANIM_DURATION).start();
		in.animate().translationY(0).setDuration(ANIM_DURATION).withEndAction(new Runnable() {
			@Override
			public void run() {
				// 滚出去的那条移到下面，换成再下一条
				int total = mAdapter.getCount();
				// The swap is skipped if setupAdapter replaced the views during the animation,
				// since out is then no longer a child.
				if (total < 2 || out.getParent() != JDAdverView.this) {
					return;
				}
				// With 3 items at position 0, the position becomes 1 and the view that left is
				// bound to item 2; the next step gives position 2 and item 0.
				mPosition = (mPosition + 1) % total;
				mFirstView = in;
				mSecondView = out;
				out.setTranslationY(getHeight());
				mAdapter.setItem(out, mAdapter.getItem((mPosition + 1) % total));
			}
		}).start();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Once start has been called, reattaching restarts the timer that onDetachedFromWindow
		// removed.
		if (isStarted) {
			start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mScrollTask);
		super.onDetachedFromWindow();
	}
}
