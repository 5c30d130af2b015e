package com.welnetro.doctor.ui.chatting.bean;

import com.welnetro.doctor.common.utils.StringUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息(患者信息) UserData 实体类
 * 目的是为了转换为 JSON 放置 和 接收 消息中 自定义类型某个 对象中
 */
public class UserDataMsg implements Serializable {
	/**
	 * Sent under key "a" by getUserDataJson.
	 */
	private String userType; // 用户类型

	private String formNum; // 表单数量 
	
	private String userVoip; // 当前登录voip账号

	/**
	 * Sent under key "m"; the group fields go under "j" to "m".
	 */
	private String groupsChatId;
	private String groupName; // 工作组名称
	private String groupIdSer; // 工作组模板id
	
	private String doctorId; // （医生ID）
	private String patientId;
	private String voip;
	private String status;
	
	// 用户姓名
	private String userName ;
	
	// 用户电话
	private String userPhone; 
	
	// 用户头像的 Url 地址
	private String userHeadImage;
	
	// 解锁ID
	private String unlockOrderId;

	/**
	 * @return the groupsChatId
	 */
	public String getGroupsChatId() {
		return groupsChatId;
	}

	/**
	 * @param groupsChatId the groupsChatId to set
	 */
	public void setGroupsChatId(String groupsChatId) {
		this.groupsChatId = groupsChatId;
	}

	/**
	 * @return the groupName
	 */
	public String getGroupName() {
		return groupName;
	}

	/**
	 * @param groupName the groupName to set
	 */
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * @return the groupIdSer
	 */
	public String getGroupIdSer() {
		return groupIdSer;
	}

	/**
	 * @param groupIdSer the groupIdSer to set
	 */
	public void setGroupIdSer(String groupIdSer) {
		this.groupIdSer = groupIdSer;
	}

	/**
	 * @return the doctorId
	 */
	public String getDoctorId() {
		return doctorId;
	}

	/**
	 * @param doctorId the doctorId to set
	 */
	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	/**
	 * @return the voip
	 */
	public String getVoip() {
		return voip;
	}

	/**
	 * @param voip the voip to set
	 */
	public void setVoip(String voip) {
		this.voip = voip;
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @return the userType
	 */
	public String getUserType() {
		return userType;
	}

	/**
	 * @param userType the userType to set
	 */
	public void setUserType(String userType) {
		this.userType = userType;
	}

	/**
	 * @return the userVoip
	 */
	public String getUserVoip() {
		return userVoip;
	}

	/**
	 * @param userVoip the userVoip to set
	 */
	public void setUserVoip(String userVoip) {
		this.userVoip = userVoip;
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @param userName the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * @return the userPhone
	 */
	public String getUserPhone() {
		return userPhone;
	}

	/**
	 * @param userPhone the userPhone to set
	 */
	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	/**
	 * @return the userHeadImage
	 */
	public String getUserHeadImage() {
		return userHeadImage;
	}

	/**
	 * @param userHeadImage the userHeadImage to set
	 */
	public void setUserHeadImage(String userHeadImage) {
		this.userHeadImage = userHeadImage;
	}

	/**
	 * @return the formNum
	 */
	public String getFormNum() {
		return formNum;
	}

	/**
	 * @param formNum the formNum to set
	 */
	public void setFormNum(String formNum) {
		this.formNum = formNum;
	}

	/**
	 * @return the unlockOrderId
	 */
	public String getUnlockOrderId() {
		return unlockOrderId;
	}

	/**
	 * @param unlockOrderId the unlockOrderId to set
	 */
	public void setUnlockOrderId(String unlockOrderId) {
		this.unlockOrderId = unlockOrderId;
	}

	/**
	 * Returns "" instead of throwing when JSON building fails, so callers must treat an empty
	 * string as no payload.
	 */
	public static String josnToString(UserDataMsg userDataMsg) {
		JSONObject jsonObj = null;
		String jsonresult = "";
		try {
			jsonObj = getUserDataJson(userDataMsg);
			jsonresult = jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonresult;
	}
	
	public static String josnToStringOfRecord(UserDataMsg userDataMsg,String recordUrl) {
		JSONObject jsonObj = null;
		String jsonresult = "";
		try {
			jsonObj = getUserDataJson(userDataMsg);
			if (!StringUtils.isEmpty(recordUrl)) {
				// "p" is added only for a non-empty record url; otherwise the result is the same
				// as josnToString.
				jsonObj.put("p", recordUrl); // 语音消息Url地址
			}
			jsonresult = jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonresult;
	}
	
	/**
	 * Builds the payload with one-letter keys "a" to "m", with "i" unused. A receiver parses these
	 * keys by position in this scheme, so renaming or reordering a key breaks messages already
	 * sent.
	 */
	private static JSONObject getUserDataJson(UserDataMsg userDataMsg) throws JSONException {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("a", userDataMsg.getUserType());
		jsonObj.put("b", userDataMsg.getUserVoip());
		jsonObj.put("c", userDataMsg.getUserName());
		jsonObj.put("d", userDataMsg.getUserPhone());
		jsonObj.put("e", userDataMsg.getUserHeadImage());
		jsonObj.put("f", userDataMsg.getFormNum());

		String orderId = userDataMsg.getUnlockOrderId();
		// "g" and "h" are written only when there is an unlock id, so status is never sent without
		// an order id. An empty or null id leaves out both keys.
		if (!StringUtils.isEmpty(orderId)) { // 如果解锁ID不为空的话 就为有效信息
			jsonObj.put("g", orderId);
			jsonObj.put("h", userDataMsg.getStatus());
		}
		
		jsonObj.put("j", userDataMsg.getDoctorId());
		jsonObj.put("k", userDataMsg.getGroupName());
		jsonObj.put("l", userDataMsg.getGroupIdSer());
		jsonObj.put("m", userDataMsg.getGroupsChatId());
		return jsonObj;
	}
}
