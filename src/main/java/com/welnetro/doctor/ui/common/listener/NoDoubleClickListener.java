/*
 * A click listener that forwards a click to onNoDoubleClick only when more than
 * MIN_CLICK_DELAY_TIME milliseconds have passed since the last click it forwarded.
 */
package com.welnetro.doctor.ui.common.listener;

import android.view.View;

import java.util.Calendar;

/**
 * 防止重复点击：和上一次有效点击相隔不到1秒的点击被丢掉
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    public static final long MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // The window is measured from the last accepted click only, so dropped clicks never extend
        // it. For example, clicks at 0, 500 and 1001 ms forward the first and the third.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }

    /**
     * 做了处理的点击监听
     */
    protected abstract void onNoDoubleClick(View v);
}
