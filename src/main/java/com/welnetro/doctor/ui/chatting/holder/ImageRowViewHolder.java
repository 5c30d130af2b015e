/*
 * Caches an image row's single content view on top of the shared row views.
 */
package com.welnetro.doctor.ui.chatting.holder;

import android.view.View;
import android.widget.ImageView;

import com.welnetro.doctor.R;

/**
 * 图片行（chatting_item_from_picture / chatting_item_to_picture）的控件
 */
public class ImageRowViewHolder extends BaseHolder {

	private ImageView contentIv;

	public ImageRowViewHolder(int type) {
		super(type);
	}

	/**
	 * Must run once on the inflated row before getContentIv is used.
	 */
	public BaseHolder initBaseHolder(View baseView, boolean receive) {
		initBaseViews(baseView, receive);
		contentIv = (ImageView) baseView.findViewById(R.id.chatting_content_iv);
		return this;
	}

	/** 缩略图，点击看大图 */
	public ImageView getContentIv() {
		return contentIv;
	}
}
