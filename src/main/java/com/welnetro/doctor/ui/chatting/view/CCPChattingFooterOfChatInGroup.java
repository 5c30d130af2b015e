/*
 * An input footer for group chat that, when the base footer asks for its app panel, puts an
 * AppPanelOfChattingInGroup into the chatting_bottom_panel frame, full width and as tall as its
 * content. The shorter constructors pass null attributes and style 0 to the three-argument one.
 */
package com.welnetro.doctor.ui.chatting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.welnetro.doctor.R;

/**
 * 群聊天界面输入框
 * 
 */
public class CCPChattingFooterOfChatInGroup extends CCPChattingFooter {

    public CCPChattingFooterOfChatInGroup(Context context) {
        this(context, null);
    }

    public CCPChattingFooterOfChatInGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CCPChattingFooterOfChatInGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void createAppPanel()
    {
        // The frame is looked up on this view, so the footer layout must already be inflated when
        // this runs.
        FrameLayout frame = (FrameLayout)this.findViewById(R.id.chatting_bottom_panel);
        mAppPanel = new AppPanelOfChattingInGroup(getContext());
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        frame.addView(mAppPanel, p);
    }
}
