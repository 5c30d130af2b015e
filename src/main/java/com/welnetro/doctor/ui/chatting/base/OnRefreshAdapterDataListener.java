/*
 * One argument-free callback; the implementer decides what to reload.
 */
package com.welnetro.doctor.ui.chatting.base;

/**
 * 下拉松手后回调，由界面加载更早的消息
 */
public interface OnRefreshAdapterDataListener {

	void refreshData();
}
