/*
 * Lists the eight chat row layouts, each a direction paired with a content kind.
 */
package com.welnetro.doctor.ui.chatting.mode;

/**
 * 聊天列表的行类型。适配器用 getId() 作为 getItemViewType 的值，各行的 getChatViewType
 * 用 ordinal()，所以 getId() 直接取 ordinal()，两者始终一致。
 */
public enum ChattingRowType {

	/** 接收的文本消息 */
	DESCRIPTION_ROW_RECEIVED,
	/** 发送的文本消息 */
	DESCRIPTION_ROW_TRANSMIT,
	/** 接收的图片消息 */
	IMAGE_ROW_RECEIVED,
	/** 发送的图片消息 */
	IMAGE_ROW_TRANSMIT,
	/** 接收的文件消息 */
	FILE_ROW_RECEIVED,
	/** 发送的文件消息 */
	FILE_ROW_TRANSMIT,
	/** 接收的语音消息 */
	VOICE_ROW_RECEIVED,
	/** 发送的语音消息 */
	VOICE_ROW_TRANSMIT;

	/**
	 * Returns the ordinal boxed, so inserting or reordering constants changes the ids of all later
	 * constants.
	 */
	public Integer getId() {
		return Integer.valueOf(ordinal());
	}
}
