/*
 * A grid that measures itself tall enough to show every cell, and that turns taps on empty space
 * into a listener call. With no listener set, or while the view is disabled, touches go to
 * GridView unchanged.
 */
package com.welnetro.doctor.ui.toolkit.illnessrecords.photo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 不滚动的GridView：高度撑开显示全部格子，放在ScrollView或ListView的行里使用。
 * 点在没有格子的空白处时回调 OnTouchInvalidPositionListener。
 */
public class MyGridView extends GridView {

	private OnTouchInvalidPositionListener mTouchInvalidPosListener;

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A measure spec keeps its mode in the top two bits, so the size is shifted down to fit
		// the remaining bits. AT_MOST with that huge bound lets GridView take the full height of
		// all its rows instead of scrolling.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mTouchInvalidPosListener != null && isEnabled()) {
			final int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position == INVALID_POSITION) {
				// 抬起时才算一次点击，按下和移动也要消费掉，才能收到抬起
				if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
					// The listener's return value becomes the result of the touch event.
					return mTouchInvalidPosListener.onTouchInvalidPosition(this, position);
				}
				return true;
			}
		}
		return super.onTouchEvent(ev);
	}

	public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
		mTouchInvalidPosListener = listener;
	}

	public interface OnTouchInvalidPositionListener {
		/**
		 * @return true 表示已处理这次点击
		 */
		boolean onTouchInvalidPosition(MyGridView gridView, int position);
	}
}
