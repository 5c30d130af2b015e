/*
 * Lets another screen ask the implementer to reload its remind data.
 */
package com.welnetro.doctor.ui.toolkit.hospitalarrange.activity;

public interface CallBack {
    public void onRefershData(String remindId, int type);
}
