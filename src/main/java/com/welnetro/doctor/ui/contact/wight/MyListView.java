/*
 * A ListView that always measures with a very large AT_MOST height, so it reports the height of
 * all its rows.
 */
package com.welnetro.doctor.ui.contact.wight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动的ListView：高度撑开显示全部行，放在ScrollView里由外层滚动
 */
public class MyListView extends ListView {

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 以最大的AT_MOST高度测量，ListView就会量出全部行的总高度
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// The size is shifted right by two because a MeasureSpec keeps the mode in its top two
		// bits.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
