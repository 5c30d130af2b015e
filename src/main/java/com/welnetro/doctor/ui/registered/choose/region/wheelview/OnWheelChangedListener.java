/*
 * Callback reporting a wheel's selection moving between two indexes.
 */
package com.welnetro.doctor.ui.registered.choose.region.wheelview;

public interface OnWheelChangedListener {

    void onChanged(WheelView view, int oldIndex, int newIndex);
}
