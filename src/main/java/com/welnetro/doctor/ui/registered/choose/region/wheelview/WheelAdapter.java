/*
 * Contract a wheel reads for item count, item text, length and ids.
 */
package com.welnetro.doctor.ui.registered.choose.region.wheelview;

public interface WheelAdapter {

    int getItemsCount();

    String getItem(int index);

    int getMaximumLength();

    String getCurrentId(int index);

}
