package com.welnetro.doctor.ui.chatting.base;

/**
 * 下拉控件询问列表是否已滚动到底部
 */
public interface OnListViewBottomListener {

	/**
	 * @return true 列表最后一项完整显示在底部
	 */
	boolean getIsListViewToBottom();
}
