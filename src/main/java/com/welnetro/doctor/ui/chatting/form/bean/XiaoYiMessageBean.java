/*
 * Plain string holder for an assistant card, filled by a parser and read by the chat row that
 * draws the card. Nothing is validated or converted.
 */
package com.welnetro.doctor.ui.chatting.form.bean;

/**
 * A card message from the 小医 assistant account (title, summary, picture, time), parsed from the
 * message text by JSONParsing.parsingJson.
 */
public class XiaoYiMessageBean {

	private String type;
	private String typeDetails;
	private String title;
	/**
	 * Kept as received text and shown or formatted by the caller.
	 */
	private String messageTime;
	private String image;
	private String summary;

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeDetails() {
		return typeDetails;
	}

	public void setTypeDetails(String typeDetails) {
		this.typeDetails = typeDetails;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessageTime() {
		return messageTime;
	}

	public void setMessageTime(String messageTime) {
		this.messageTime = messageTime;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

}
