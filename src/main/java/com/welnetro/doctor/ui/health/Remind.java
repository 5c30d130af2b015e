package com.welnetro.doctor.ui.health;

import java.util.Date;

/**
 * One visit reminder (就诊提醒) of the patient, filled by Gson from the getRemindList reply (date
 * format "yyyy-MM-dd"), so the field names are the JSON keys of that list.
 */
public class Remind {

	private String remindId;
	private Date date;
	private String content;
	private String stateName;

	public String getRemindId() {
		return remindId;
	}

	public Date getDate() {
		return date;
	}

	public String getContent() {
		return content;
	}

	public String getStateName() {
		return stateName;
	}

}
