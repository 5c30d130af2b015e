/*
 * Passes a title-bar click on to the subclass only if more than MIN_CLICK_DELAY_TIME milliseconds
 * have passed since the last click that was passed on. Left and right clicks share one lastTime,
 * so a passed left click also blocks a right click inside the window. Dropped clicks leave the
 * timestamp unchanged.
 */
package com.welnetro.doctor.ui.common.listener;

import com.welnetro.doctor.common.view.TitleView;

import java.util.Calendar;

/**
 * 防止重复点击
 */
public abstract class TitleNoDoubleClickListener implements TitleView.OnTitleClickListener {
    public static final long MIN_CLICK_DELAY_TIME = 1000;
    private long lastTime = 0;

    @Override
    public void OnLeftClick(int leftType) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // The gap must be strictly greater than the delay: with lastTime 5000, a click at 6000 is
        // dropped and a click at 6001 passes.
        if (currentTime-lastTime > MIN_CLICK_DELAY_TIME) {
            lastTime = currentTime;
            onLeftNoDoubleClick(leftType);
        }
    }

    @Override
    public void onRightClick(int rightType) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (currentTime -lastTime > MIN_CLICK_DELAY_TIME) {
            lastTime = currentTime;
            onRightNoDoubleClick(rightType);
        }
    }

    /**
     * 做了处理的点击监听
     */
    protected abstract void onLeftNoDoubleClick(int leftType);

    /**
     * 做了处理的点击监听
     */
    protected abstract void onRightNoDoubleClick(int rightType);
}
