package com.welnetro.doctor.ui.chatting.base;

/**
 * 下拉控件询问列表是否已滚动到顶部
 */
public interface OnListViewTopListener {

	/**
	 * @return true 列表第一项完整显示在顶部，此时向下拖动才触发下拉刷新
	 */
	boolean getIsListViewToTop();
}
