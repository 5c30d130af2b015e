/*
 * A pull-to-refresh list that passes each touch gesture to its FlagChartAdapter for the row under
 * the finger, in that row's coordinates, before the list handles it. On down it records the
 * touched row. While a row is recorded, each event is shifted up by the row's top and given to the
 * adapter, and up or cancel delivers the last event and clears the row. The event's y is put back
 * before the superclass sees it.
 */
package com.welnetro.doctor.ui.toolkit.illnessrecords.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

import com.welnetro.doctor.common.utils.LogUtil;
import com.welnetro.doctor.common.view.PullRefreshMoreListView;
import com.welnetro.doctor.ui.toolkit.illnessrecords.adapter.FlagChartAdapter;

/** 整个listview是提示滑动的效果，里面的按钮也需要点击和滑动效果。
 * 
 * 按下和抬起只处理点击，
 * 
 * Move 时一开始还是按反应，在横向上，就不需要反应了
 */
public class ChartListView extends PullRefreshMoreListView {
	
	private static final String TAG = "ChartListView";
	
	/**
	 * Row under the finger at down; it stays null when the down hit no row.
	 */
	private View currentView;
	
	private FlagChartAdapter adapter;

	public ChartListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ChartListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChartListView(Context context) {
		super(context);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// The cast makes a FlagChartAdapter required; any other adapter type throws here.
		this.adapter = (FlagChartAdapter)adapter;
	}

	@Override
	@TargetApi(19)
	public boolean onTouchEvent(MotionEvent event) {
		float curX = event.getX();
		float curY = event.getY();
		LogUtil.v(TAG,"--------------------");
		// Logged both before and after the offsets, so the two lines can be compared.
		LogUtil.v(TAG,
					String.format("action=%s x=%f y=%f", MotionEvent.actionToString(event.getAction()), event.getX(), event.getY()));
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// pointToPosition gives -1 when no row is under the point. getChildAt counts only
				// visible children, so with first visible position 10 a touch on position 12 picks
				// child 2.
				int position = this.pointToPosition((int) curX,(int) curY);
				if (position >= 0)
				{
					currentView = getChildAt(position - getFirstVisiblePosition());
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (currentView != null)
				{
					// Subtracting the row's top gives row-local y: with a top of 200, y 250
					// becomes 50.
					event.offsetLocation(0,0 - currentView.getTop());
					adapter.onTouchHorzontical(event,currentView,this);
				}
				// Clearing here skips the block below, so up and cancel reach the adapter once.
				currentView = null;
				break;
		}
		if (currentView != null)
		{
			event.offsetLocation(0,0 - currentView.getTop());
			adapter.onTouchHorzontical(event,currentView,this);
		}
		// curY minus the current y undoes every shift above: y 50 with curY 250 moves the event
		// back by 200.
		event.offsetLocation(0,curY - event.getY());
		LogUtil.v(TAG,
				String.format("action=%s x=%f y=%f", MotionEvent.actionToString(event.getAction()), event.getX(), event.getY()));
		super.onTouchEvent(event);
		// Always returns true whatever the superclass returns, so the list keeps getting the rest
		// of the gesture.
		return true;
	}



	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
}
