/*
 * A group chat app panel that, after the base panel control is set up, takes its capabilities from
 * the control's chatInGroup entry.
 */
package com.welnetro.doctor.ui.chatting.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 群聊天面板布局
 * 
 */
public class AppPanelOfChattingInGroup extends AppPanel {

    public AppPanelOfChattingInGroup(Context context) {
        this(context, null);
    }

    public AppPanelOfChattingInGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initAppPanelControl() {
        super.initAppPanelControl();
        // Runs after the base setup, so this value is the one left in capabilities.
        capabilities = mAppPanelControl.getCapability(mAppPanelControl.chatInGroup);
    }

}
