/*
 * Extends Gallery so that a touch tells a ScrollListener to pause auto-play when the finger goes
 * down and to resume it on release or cancel. The gallery's own scroll and fling handling is left
 * unchanged.
 */
package com.welnetro.doctor.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 广告轮播用的Gallery：手指按住时通知ScrollListener暂停自动轮播，松开后恢复
 */
@SuppressWarnings("deprecation")
public class ADGallery extends Gallery {

	private ScrollListener mScrollListener;

	public ADGallery(Context context) {
		super(context);
	}

	public ADGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ADGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollListener(ScrollListener listener) {
		mScrollListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mScrollListener != null) {
			// Only the first finger's down and the final up or cancel are handled; extra fingers
			// change nothing, and the event always passes on to Gallery.
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mScrollListener.setScrollFlag(true);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mScrollListener.setScrollFlag(false);
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 自动轮播的开关
	 */
	public interface ScrollListener {
		/**
		 * @param flag true 暂停自动轮播，false 继续
		 */
		void setScrollFlag(boolean flag);
	}
}
