/*
 * An input footer for ordinary chats that fills the chatting_bottom_panel frame with an
 * AppPanelOfChattingCommon, full width and as tall as its content; the constructors chain down to
 * the three-argument one.
 */
package com.welnetro.doctor.ui.chatting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.welnetro.doctor.R;

/**
 * 通用聊天界面输入框
 * 
 */
public class CCPChattingFooterOfCommon extends CCPChattingFooter {

	public CCPChattingFooterOfCommon(Context context) {
		this(context, null);
	}

	public CCPChattingFooterOfCommon(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CCPChattingFooterOfCommon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void createAppPanel() {
		FrameLayout frame = (FrameLayout) findViewById(R.id.chatting_bottom_panel);
		// Stored in the inherited mAppPanel field, so the base footer works with this panel.
		mAppPanel = new AppPanelOfChattingCommon(getContext());
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		frame.addView(mAppPanel, p);
	}
}
