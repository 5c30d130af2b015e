/*
 * Adds only the server's msgId to the inherited card fields, so this type can be passed anywhere a
 * XiaoYiMessageBean is expected.
 */
package com.welnetro.doctor.common.modify;

import com.welnetro.doctor.ui.chatting.form.bean.XiaoYiMessageBean;

/**
 * The 小医 card message of the newer format, which also carries the server's msgId
 * (JSONParsing.parsingJson2).
 */
public class XiaoYiMessageBeanModify extends XiaoYiMessageBean {

	private String msgId;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

}
