/*
 * Plain holder for the appointment-change form fields, filled by setters and read by getters with
 * no validation or conversion. Every field starts null until set.
 */
package com.welnetro.doctor.ui.chatting.form.bean;

/**
 * The change-of-appointment form (the "zy" object of a form message): patient name, old and new
 * visit date, the note, and the remind and patient ids it belongs to.
 */
public class AppointmentHospitalBean {

	private String name;
	/**
	 * Both dates are kept as the strings received, with no parsing here, so their format is
	 * whatever the sender used.
	 */
	private String oldData;
	private String newData;
	private String content;
	private String remindId;
	/**
	 * userId is stored alongside remindId so a handler can tie the change to one patient's
	 * reminder.
	 */
	private String userId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOldData() {
		return oldData;
	}

	public void setOldData(String oldData) {
		this.oldData = oldData;
	}

	public String getNewData() {
		return newData;
	}

	public void setNewData(String newData) {
		this.newData = newData;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRemindId() {
		return remindId;
	}

	public void setRemindId(String remindId) {
		this.remindId = remindId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
