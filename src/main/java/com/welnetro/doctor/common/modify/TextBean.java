/*
 * Plain holder pairing a server message id with its text. Both fields start null and change only
 * through the setters.
 */
package com.welnetro.doctor.common.modify;

/**
 * A plain text message with the server's msgId, parsed by JSONParsing.parsingJsontext.
 */
public class TextBean {

	private String msgId;
	private String content;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
