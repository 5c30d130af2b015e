/*
 * A plain serializable record of the signed-in doctor's profile, login and account details, with
 * one getter and one setter per field and no logic. Because it is Serializable, the whole object
 * can be passed as an Intent extra, and every field, including the picture array, goes with it.
 */
package com.welnetro.doctor.ui.user;

import java.io.Serializable;

/**
 * 医生用户信息：UserManager 存取，登录结果通过 EventBus 发出，也作为 Intent 的 "user" 参数传递
 */
public class User implements Serializable {

	/**
	 * A fixed id means an object serialized before a compatible field change can still be read
	 * back, with any new fields at their default values.
	 */
	private static final long serialVersionUID = 1L;

	/** 医生ID */
	private String id;
	/** 登录token */
	private String token;
	/** 手机号 */
	private String phone;
	/** 状态：1 资料完整，2 需完善基本信息 */
	private String stateType;
	/** 认证状态 */
	private int start;
	/** 容联子账号 */
	private String subAccountSid;
	/**
	 * Held as plain Strings; anything that serializes a User, such as an Intent extra, carries
	 * them too.
	 */
	private String subToken;
	private String voipAccount;
	private String voipPwd;
	/** 认证资料地址 */
	private String paperworkUrl;
	/** 助理号 */
	private String assistantCode;
	/** 头像地址 */
	private String headPortraitPicURL;
	/** 真实姓名 */
	private String realName;
	/** 认证资料类型 */
	private String paperworkType;
	/** 职称 */
	private String titlenName;
	/** 个人主页 */
	private String httpUrl;
	/** 科室（名称^id） */
	private String departmentName;
	/** 价格 */
	private String price;
	/** 助理信息链接 */
	private String weixinUrl;
	/** 登录方式：password / verify_code / token */
	private String login_type;
	/** 医院（名称^id） */
	private String hospitalName;
	/** 科室电话 */
	private String departmentPhone;
	/** 地区 */
	private String regionEditText;
	/** 出诊时间 */
	private String workTime;
	/** 擅长 */
	private String goodAtField;
	/** 个人资料请求结果：1 成功，2 失败 */
	private int flag;
	/** 认证图片 */
	private String[] noScrollgridviewPicURL;

	/**
	 * Leaves every field null or 0; callers fill the object through the setters.
	 */
	public User() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		// Replaces the token in this object only; nothing here saves it.
		this.token = token;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getStateType() {
		// A String, so it must be compared as "1" or "2", not as a number.
		return stateType;
	}

	public void setStateType(String stateType) {
		this.stateType = stateType;
	}

	public int getStart() {
		// Returns the status as an int, which is 0 until it is set.
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public String getSubAccountSid() {
		return subAccountSid;
	}

	public void setSubAccountSid(String subAccountSid) {
		this.subAccountSid = subAccountSid;
	}

	public String getSubToken() {
		return subToken;
	}

	public void setSubToken(String subToken) {
		this.subToken = subToken;
	}

	public String getVoipAccount() {
		return voipAccount;
	}

	public void setVoipAccount(String voipAccount) {
		this.voipAccount = voipAccount;
	}

	public String getVoipPwd() {
		return voipPwd;
	}

	public void setVoipPwd(String voipPwd) {
		this.voipPwd = voipPwd;
	}

	public String getPaperworkUrl() {
		return paperworkUrl;
	}

	public void setPaperworkUrl(String paperworkUrl) {
		this.paperworkUrl = paperworkUrl;
	}

	public String getAssistantCode() {
		return assistantCode;
	}

	public void setAssistantCode(String assistantCode) {
		this.assistantCode = assistantCode;
	}

	public String getHeadPortraitPicURL() {
		return headPortraitPicURL;
	}

	public void setHeadPortraitPicURL(String headPortraitPicURL) {
		this.headPortraitPicURL = headPortraitPicURL;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getPaperworkType() {
		return paperworkType;
	}

	public void setPaperworkType(String paperworkType) {
		this.paperworkType = paperworkType;
	}

	public String getTitlenName() {
		return titlenName;
	}

	public void setTitlenName(String titlenName) {
		this.titlenName = titlenName;
	}

	public String getHttpUrl() {
		return httpUrl;
	}

	public void setHttpUrl(String httpUrl) {
		this.httpUrl = httpUrl;
	}

	public String getDepartmentName() {
		// Returned as stored, still in the name^id form; callers split it.
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public String getPrice() {
		// Kept as text and never parsed.
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getWeixinUrl() {
		return weixinUrl;
	}

	public void setWeixinUrl(String weixinUrl) {
		this.weixinUrl = weixinUrl;
	}

	public String getLogin_type() {
		// setLogin_type does not check the value against the listed kinds.
		return login_type;
	}

	public void setLogin_type(String login_type) {
		this.login_type = login_type;
	}

	public String getHospitalName() {
		// Also in the name^id form, returned unsplit.
		return hospitalName;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public String getDepartmentPhone() {
		return departmentPhone;
	}

	public void setDepartmentPhone(String departmentPhone) {
		this.departmentPhone = departmentPhone;
	}

	public String getRegionEditText() {
		return regionEditText;
	}

	public void setRegionEditText(String regionEditText) {
		this.regionEditText = regionEditText;
	}

	public String getWorkTime() {
		return workTime;
	}

	public void setWorkTime(String workTime) {
		this.workTime = workTime;
	}

	public String getGoodAtField() {
		return goodAtField;
	}

	public void setGoodAtField(String goodAtField) {
		this.goodAtField = goodAtField;
	}

	public int getFlag() {
		// 0 until set, which is neither the success value nor the failure value.
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String[] getNoScrollgridviewPicURL() {
		// Returns the stored array itself, so changes to its elements change this User.
		return noScrollgridviewPicURL;
	}

	public void setNoScrollgridviewPicURL(String[] noScrollgridviewPicURL) {
		// Keeps the caller's array rather than a copy, so the caller's later edits show here.
		this.noScrollgridviewPicURL = noScrollgridviewPicURL;
	}
}
