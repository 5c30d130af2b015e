/*
 * Serializable holder for one group's income entry. IncomeGroupFragment.parseJson fills it from
 * each element of the "adminGroups" or "memberGroups" response array and passes it to an
 * IncomeGroupAdapter. Every field has a plain getter and setter, and isAdmin records which of the
 * two arrays the entry came from.
 */
package com.welnetro.doctor.ui.pay.bean;

import java.io.Serializable;

public class BalanceInfo implements Serializable{

	/**
	 * A fixed serialVersionUID keeps instances serialized earlier readable after fields change;
	 * without it, Java derives an id from the class shape.
	 */
	private static final long serialVersionUID = 5799400797544969411L;
	
	/**
	 * The parser fills this from the JSON key "groupsWorkId", not "groupId".
	 */
	private String groupId;
	
	private String groupName;
	
	/**
	 * The parser reads this with optInt and a default of 0, so a missing value becomes zero
	 * earnings.
	 */
	private int earnings;
	
	private boolean isAdmin;
	
	private int type;
	
	private String groupNum;
	
	private String groupQRcodeUrl;
	
	private int priceId;
	
	private String groupQRcode;
	
	private String rlGroupId;
	
	private int createId;
	

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getEarnings() {
		return earnings;
	}

	public void setEarnings(int earnings) {
		this.earnings = earnings;
	}

	public boolean isAdmin() {
		return isAdmin;
	}

	public void setAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}

	public String getGroupNum() {
		return groupNum;
	}

	public void setGroupNum(String groupNum) {
		this.groupNum = groupNum;
	}

	public String getGroupQRcodeUrl() {
		return groupQRcodeUrl;
	}

	public void setGroupQRcodeUrl(String groupQRcodeUrl) {
		this.groupQRcodeUrl = groupQRcodeUrl;
	}

	public int getPriceId() {
		return priceId;
	}

	public void setPriceId(int priceId) {
		this.priceId = priceId;
	}

	public String getGroupQRcode() {
		return groupQRcode;
	}

	public void setGroupQRcode(String groupQRcode) {
		this.groupQRcode = groupQRcode;
	}

	public String getRlGroupId() {
		return rlGroupId;
	}

	public void setRlGroupId(String rlGroupId) {
		this.rlGroupId = rlGroupId;
	}

	public int getCreateId() {
		return createId;
	}

	public void setCreateId(int createId) {
		this.createId = createId;
	}



}
