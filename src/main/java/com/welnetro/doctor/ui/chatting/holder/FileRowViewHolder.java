/*
 * Caches a file row's views, namely the tappable bubble and the file name, on top of the shared
 * row views.
 */
package com.welnetro.doctor.ui.chatting.holder;

import android.view.View;
import android.widget.TextView;

import com.welnetro.doctor.R;

/**
 * 文件行（chatting_item_file_from / chatting_item_file_to）的控件
 */
public class FileRowViewHolder extends BaseHolder {

	private View clickArea;
	private TextView fileName;

	public FileRowViewHolder(int type) {
		super(type);
	}

	public BaseHolder initBaseHolder(View baseView, boolean receive) {
		initBaseViews(baseView, receive);
		clickArea = baseView.findViewById(R.id.chatting_click_area);
		// The file name uses the same view id as the text row's plain text view.
		fileName = (TextView) baseView.findViewById(R.id.chatting_content_itv);
		return this;
	}

	/** 文件气泡，点击打开文件 */
	public View getClickArea() {
		return clickArea;
	}

	public TextView getFileName() {
		return fileName;
	}
}
