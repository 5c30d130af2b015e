/*
 * Stand-in for the ViewPagerIndicator library (com.viewpagerindicator), which no registry serves.
 * A small working replacement: a horizontally scrolling row of tabs, one per page of a support-v4
 * ViewPager, labelled with the adapter's getPageTitle. The current tab is bold and coloured; tapping a
 * tab selects its page. The indicator listens to the pager itself and passes the page events on to the
 * listener given to setOnPageChangeListener. Views are built in code; no resources of its own.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	/**
	 * The tab colours are fixed here. The library takes the whole tab look from the
	 * vpiTabPageIndicatorStyle theme attribute.
	 */
	private static final int COLOR_SELECTED = 0xFF1E88E5;
	private static final int COLOR_NORMAL = 0xFF666666;

	private final LinearLayout mTabs;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		mTabs = new LinearLayout(context);
		mTabs.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager view) {
		if (mViewPager == view) {
			return;
		}
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		// The previous pager, if any, keeps this indicator as its listener. The library's
		// setViewPager first sets that pager's listener to null.
		mViewPager = view;
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	/** Rebuilds the tabs from the pager's adapter. */
	public void notifyDataSetChanged() {
		mTabs.removeAllViews();
		if (mViewPager == null) {
			return;
		}
		PagerAdapter adapter = mViewPager.getAdapter();
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < adapter.getCount(); i++) {
			final int index = i;
			CharSequence title = adapter.getPageTitle(i);
			TextView tab = new TextView(getContext());
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine(true);
			tab.setPadding(padding, padding, padding, padding);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
			mTabs.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
		}
		markSelected(mViewPager.getCurrentItem());
		requestLayout();
	}

	private void markSelected(int position) {
		for (int i = 0; i < mTabs.getChildCount(); i++) {
			TextView tab = (TextView) mTabs.getChildAt(i);
			boolean selected = i == position;
			tab.setSelected(selected);
			tab.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
			tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
		}
		final View current = mTabs.getChildAt(position);
		if (current != null) {
			post(new Runnable() {
				@Override
				public void run() {
					smoothScrollTo(current.getLeft() - (getWidth() - current.getWidth()) / 2, 0);
				}
			});
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		markSelected(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
