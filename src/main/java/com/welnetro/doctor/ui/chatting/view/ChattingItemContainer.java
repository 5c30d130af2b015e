/*
 * A vertical LinearLayout that inflates the given row layout directly into itself, so the
 * container becomes the row's root view.
 */
package com.welnetro.doctor.ui.chatting.view;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

/**
 * 聊天列表的一行：把行布局加载到自身，行的holder放在它的tag里。
 */
public class ChattingItemContainer extends LinearLayout {

	public ChattingItemContainer(LayoutInflater inflater, int layoutId) {
		super(inflater.getContext());
		setOrientation(VERTICAL);
		// Passing this with attachToRoot true adds the inflated views as children here, and the
		// row layout's root params resolve against this LinearLayout.
		inflater.inflate(layoutId, this, true);
	}
}
