/*
 * Static helpers that turn an ECMessage's type, and its direction, into the numbers used for chat
 * rows.
 */
package com.welnetro.doctor.ui.chatting;

import com.welnetro.doctor.ui.chatting.mode.ChattingRowType;
import com.yuntongxun.ecsdk.ECMessage;

public class ChattingsRowUtils {

	/**
	 * Returns 2000 for text, 60 for voice, 1024 for file and 200 for image; any other type also
	 * gets 2000.
	 */
	static int getChattingMessageType(ECMessage.Type type) {
		if (type == ECMessage.Type.TXT) {
			return 2000;
		}
		if (type == ECMessage.Type.VOICE) {
			return 60;
		}
		if (type == ECMessage.Type.FILE) {
			return 1024;
		}
		if (type == ECMessage.Type.IMAGE) {
			return 200;
		}
		return 2000;
	}

	/**
	 * Any direction other than RECEIVE counts as transmit. Types other than text, voice, file and
	 * image return -1.
	 */
	static Integer getMessageRowType(ECMessage msg) {
		ECMessage.Type msgType = msg.getType();
		ECMessage.Direction msgDirect = msg.getDirection();

		if (msgType == ECMessage.Type.TXT) {
			return msgDirect == ECMessage.Direction.RECEIVE ? ChattingRowType.DESCRIPTION_ROW_RECEIVED
					.getId() : ChattingRowType.DESCRIPTION_ROW_TRANSMIT.getId();
		}

		if (msgType == ECMessage.Type.VOICE) {
			return msgDirect == ECMessage.Direction.RECEIVE ? ChattingRowType.VOICE_ROW_RECEIVED
					.getId() : ChattingRowType.VOICE_ROW_TRANSMIT.getId();
		}

		if (msgType == ECMessage.Type.FILE) {
			return msgDirect == ECMessage.Direction.RECEIVE ? ChattingRowType.FILE_ROW_RECEIVED
					.getId() : ChattingRowType.FILE_ROW_TRANSMIT.getId();
		}

		if (msgType == ECMessage.Type.IMAGE) {
			return msgDirect == ECMessage.Direction.RECEIVE ? ChattingRowType.IMAGE_ROW_RECEIVED
					.getId() : ChattingRowType.IMAGE_ROW_TRANSMIT.getId();
		}
		return Integer.valueOf(-1);
	}

}
