/*
 * Represents one patient contact in two forms: a row of column values for the local table, and a
 * JSON message body for sending a patient record in chat. buildContentValues writes only the
 * fields that are set, so a partly filled object can update a row without wiping other columns.
 * The two static conversion methods share the JSON_* keys, so a body written by one can be read
 * back by the other.
 */
package com.welnetro.doctor.ui.contact.bean;

import android.content.ContentValues;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 联系人（患者）。对应 contacts_patients 表的一行，也通过 Intent 传递（Serializable）。
 * 头像地址存放在表的 remark 列，关系状态（0 好友、1 已删除、2 待验证）存放在 deleteFlag 列。
 */
public class ECContacts implements Serializable {

    /**
     * Kept fixed so a serialized instance passed in an Intent reads back with the same class.
     */
    private static final long serialVersionUID = 1L;

    /** 发送病历消息的 JSON 字段 */
    private static final String JSON_PATIENT_ID = "patientId";
    private static final String JSON_NAME = "name";
    private static final String JSON_HEAD_IMG = "headImg";
    private static final String JSON_VOIP = "voipAccount";
    private static final String JSON_PHONE = "phone";

    /** 联系人voip账号 */
    private String contactid;
    /** 添加类型 */
    private int type;
    private String nickname;
    /** 头像 */
    private String headurl;
    private String phone;
    /** 医生id */
    private String doctorId;
    /** 患者id */
    private String patientsId;
    /** 关系状态，存于 deleteFlag 列 */
    private String relationStatus;
    private long updateTime;
    private String sex;
    private String tumorType;
    private String cancerTypeName;
    private String birthday;
    /** 用户属性 */
    private String identity;
    /** 本人对这个病人的备注 */
    private String ownRemark;
    private String city;
    private String wechatid;
    /** 院内号 */
    private String hospitalNo;
    /** 融联群组id */
    private String rlGroupId;
    private String groupId;
    private String groupName;
    /** 是否显示在联系人中 */
    private String showInContacts;
    private String fromDoctorId;
    private String fromDoctorName;
    /** 拼音首字母，只在内存中 */
    private String sortLetters;
    /** 好友请求的验证信息 */
    private String reqRemark;
    /** 申请加入分组时的附言 */
    private String remark;
    private String remark2;

    public ECContacts() {
    }

    public ECContacts(String contactid) {
        this.contactid = contactid;
    }

    /**
     * contacts_patients 表的列。空值不写入，更新时不会清掉其他途径保存的信息；
     * 没有分组的联系人不写 groupid，保持 "groupid IS NULL" 的查询成立。
     */
    public ContentValues buildContentValues() {
        ContentValues values = new ContentValues();
        putIfNotNull(values, "contact_id", contactid);
        // An int cannot be null, so type is always written, as 0 when it was never set.
        values.put("type", type);
        putIfNotNull(values, "username", nickname);
        // The head image URL is stored in the remark column. The remark field itself is never
        // written.
        putIfNotNull(values, "remark", headurl);
        putIfNotNull(values, "phone", phone);
        putIfNotNull(values, "doctorid", doctorId);
        putIfNotNull(values, "patientsid", patientsId);
        putIfNotNull(values, "deleteFlag", relationStatus);
        // Zero means unset here, so a row's existing updateTime survives an update from an object
        // without one.
        if (updateTime != 0) {
            values.put("updateTime", updateTime);
        }
        putIfNotNull(values, "sex", sex);
        putIfNotNull(values, "tumorType", tumorType);
        putIfNotNull(values, "cancerTypeName", cancerTypeName);
        putIfNotNull(values, "birthday", birthday);
        putIfNotNull(values, "identity", identity);
        putIfNotNull(values, "patientRemark", ownRemark);
        putIfNotNull(values, "city", city);
        putIfNotNull(values, "wechatid", wechatid);
        putIfNotNull(values, "hospitalNo", hospitalNo);
        putIfNotNull(values, "rlGroupId", rlGroupId);
        // Unlike the other columns, an empty string is skipped here as well as null, so "" never
        // reaches groupid.
        if (!TextUtils.isEmpty(groupId)) {
            values.put("groupid", groupId);
        }
        // The group name goes into the column named name, not username, which holds the nickname.
        putIfNotNull(values, "name", groupName);
        putIfNotNull(values, "showInContacts", showInContacts);
        return values;
    }

    /**
     * Package-private and static so GroupECContacts can build its own column set with the same
     * skip-null rule.
     */
    static void putIfNotNull(ContentValues values, String key, String value) {
        if (value != null) {
            values.put(key, value);
        }
    }

    /**
     * 发送病历：把患者转成消息正文（JSON）
     */
    public static String switchECContactsToStringWhenSendMedicalRecord(ECContacts contacts) {
        JSONObject jo = new JSONObject();
        // A null contact yields an empty object, "{}", which the reader below rejects because it
        // has no patientId.
        if (contacts == null) {
            return jo.toString();
        }
        try {
            // org.json drops a key whose value is null, so unset fields are simply absent from the
            // body.
            jo.put(JSON_PATIENT_ID, contacts.getPatientsId());
            jo.put(JSON_NAME, contacts.getNickname());
            jo.put(JSON_HEAD_IMG, contacts.getHeadurl());
            jo.put(JSON_VOIP, contacts.getContactid());
            jo.put(JSON_PHONE, contacts.getPhone());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }

    /**
     * 解析病历消息正文。不是 JSON 或没有患者id时返回 null（会话列表对任意消息都会调用）。
     */
    public static ECContacts switchStringToECContactsWhenSendMedicalRecord(String text) {
        // The prefix test rejects plain chat text such as "hello" without a parse attempt, so
        // ordinary messages never throw.
        if (TextUtils.isEmpty(text) || !text.trim().startsWith("{")) {
            return null;
        }
        try {
            JSONObject jo = new JSONObject(text);
            // optString returns "" for a missing key. A body of {"patientId":"12"} therefore gives
            // contactid, nickname, headurl and phone all "", and buildContentValues would write
            // those "" values, since it skips only null.
            String patientId = jo.optString(JSON_PATIENT_ID);
            if (TextUtils.isEmpty(patientId)) {
                return null;
            }
            ECContacts contacts = new ECContacts(jo.optString(JSON_VOIP));
            contacts.setPatientsId(patientId);
            contacts.setNickname(jo.optString(JSON_NAME));
            contacts.setHeadurl(jo.optString(JSON_HEAD_IMG));
            contacts.setPhone(jo.optString(JSON_PHONE));
            return contacts;
        } catch (JSONException e) {
            // A body that starts with "{" but is not valid JSON, such as "{abc", also gives null.
            return null;
        }
    }

    public String getContactid() {
        return contactid;
    }

    public void setContactid(String contactid) {
        this.contactid = contactid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadurl() {
        return headurl;
    }

    public void setHeadurl(String headurl) {
        this.headurl = headurl;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getPatientsId() {
        return patientsId;
    }

    public void setPatientsId(String patientsId) {
        this.patientsId = patientsId;
    }

    public String getRelationStatus() {
        return relationStatus;
    }

    public void setRelationStatus(String relationStatus) {
        this.relationStatus = relationStatus;
    }

    /** 服务器的 deleteFlag 与关系状态是同一个值 */
    public void setDeleteflag(String deleteflag) {
        this.relationStatus = deleteflag;
    }

    /**
     * There is no getter; the value is only read by buildContentValues.
     */
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getTumorType() {
        return tumorType;
    }

    public void setTumorType(String tumorType) {
        this.tumorType = tumorType;
    }

    public String getCancerTypeName() {
        return cancerTypeName;
    }

    public void setCancerTypeName(String cancerTypeName) {
        this.cancerTypeName = cancerTypeName;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getOwnRemark() {
        return ownRemark;
    }

    public void setOwnRemark(String ownRemark) {
        this.ownRemark = ownRemark;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getWechatid() {
        return wechatid;
    }

    public void setWechatid(String wechatid) {
        this.wechatid = wechatid;
    }

    public String getHospitalNo() {
        return hospitalNo;
    }

    public void setHospitalNo(String hospitalNo) {
        this.hospitalNo = hospitalNo;
    }

    public String getRlGroupId() {
        return rlGroupId;
    }

    public void setRlGroupId(String rlGroupId) {
        this.rlGroupId = rlGroupId;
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

    public String getShowInContacts() {
        return showInContacts;
    }

    public void setShowInContacts(String showInContacts) {
        this.showInContacts = showInContacts;
    }

    public String getFromDoctorId() {
        return fromDoctorId;
    }

    public void setFromDoctorId(String fromDoctorId) {
        this.fromDoctorId = fromDoctorId;
    }

    public String getFromDoctorName() {
        return fromDoctorName;
    }

    public void setFromDoctorName(String fromDoctorName) {
        this.fromDoctorName = fromDoctorName;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getReqRemark() {
        return reqRemark;
    }

    public void setReqRemark(String reqRemark) {
        this.reqRemark = reqRemark;
    }

    /**
     * There is no setter, so remark stays null on any instance built here.
     */
    public String getRemark() {
        return remark;
    }

    public String getRemark2() {
        return remark2;
    }

    public void setRemark2(String remark2) {
        this.remark2 = remark2;
    }
}
