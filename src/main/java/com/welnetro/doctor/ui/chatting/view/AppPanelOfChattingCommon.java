/*
 * A chat app panel that, after the base panel control is set up, takes its capabilities from the
 * control's cap entry.
 */
package com.welnetro.doctor.ui.chatting.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 通用聊天面板布局
 * 
 */
public class AppPanelOfChattingCommon extends AppPanel {

    public AppPanelOfChattingCommon(Context context) {
        this(context, null);
    }

    public AppPanelOfChattingCommon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initAppPanelControl() {
        super.initAppPanelControl();
        
        // Assigned after super.initAppPanelControl() returns, so this selection is what the panel
        // holds when setup ends.
        capabilities = mAppPanelControl.getCapability(mAppPanelControl.cap);
    }

}
