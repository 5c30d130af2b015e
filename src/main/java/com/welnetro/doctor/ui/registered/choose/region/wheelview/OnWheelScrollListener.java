/*
 * Callbacks fired when a wheel starts and stops scrolling.
 */
package com.welnetro.doctor.ui.registered.choose.region.wheelview;

public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
