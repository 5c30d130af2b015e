/*
 * Holds one column entry: id, name, extra text, sort order, delete flag and update time. It
 * converts that entry between server JSON, Android Parcels and database ContentValues. parseJa
 * builds a list from a JSON array and runs each updateTime through TimeUtil before storing it.
 * buildValues writes the fields back under the JSON key names. The parcel constructor must read
 * the fields in exactly the order writeToParcel writes them.
 */
package com.welnetro.doctor.ui.toolkit.diagnosisinstructions.bean;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.welnetro.doctor.common.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiagnosisSession implements Parcelable {

	private String id;// 栏目ID
	private String name;// 栏目名称
	private String extra;
	private int orderNum;// 排序号
	private int deleteFlag;// 删除标识（0为未删除，1为删除）
	/**
	 * When built by parseJa, this holds the result of TimeUtil.convertTimeFromNormalToSecond
	 * rather than the raw server text.
	 */
	private String updateTime;

	public DiagnosisSession() {}

	public DiagnosisSession(String id, String name, String extra,
			int orderNumber, int deleteFlag, String updateTime) {
		this.id = id;
		this.name = name;
		this.extra = extra;
		this.orderNum = orderNumber;
		this.deleteFlag = deleteFlag;
		this.updateTime = updateTime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

	public int getDeleteFlag() {
		return deleteFlag;
	}

	public void setDeleteFlag(int deleteFlag) {
		this.deleteFlag = deleteFlag;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(extra);
		dest.writeInt(orderNum);
		dest.writeInt(deleteFlag);
		dest.writeString(updateTime);
	}

	public static final Parcelable.Creator<DiagnosisSession> CREATOR = new Creator<DiagnosisSession>() {
		@Override
		public DiagnosisSession createFromParcel(Parcel source) {
			return new DiagnosisSession(source);
		}

		@Override
		public DiagnosisSession[] newArray(int size) {
			return new DiagnosisSession[size];
		}
	};

	/**
	 * Reads strings and ints in the same sequence that writeToParcel writes them. Reordering
	 * either side would shift every later field.
	 */
	private DiagnosisSession(Parcel in) {
		id = in.readString();
		name = in.readString();
		extra = in.readString();
		orderNum = in.readInt();
		deleteFlag = in.readInt();
		updateTime = in.readString();
	}

	/**
	 * Returns null for a null array and an empty list for an empty array. Missing keys become
	 * empty strings or 0 through the opt getters, so an entry with no columnId still gets added.
	 */
	public static List<DiagnosisSession> parseJa(JSONArray ja) {
        List<DiagnosisSession> list = null;
        if (ja == null) {
            return list;
        }
        list = new ArrayList<DiagnosisSession>();
        for (int i = 0, len = ja.length(); i < len; i++) {
            JSONObject jo = ja.optJSONObject(i);
            String id = jo.optString("columnId");
            String name = jo.optString("columnName");
            String extra = jo.optString("extra");
            int orderNum = jo.optInt("orderNum");
            int deleteFlag = jo.optInt("deleteFlag");
            String updateTimeTemp = jo.optString("updateTime");
            // The instruction fragment's loadDiagnosisSession applies the reverse conversion,
            // convertTimeFromSecondToNormal, before sending a stored time back to the server.
            String updateTime = TimeUtil.convertTimeFromNormalToSecond(updateTimeTemp);
            DiagnosisSession diagnosisSession = new DiagnosisSession(id, name, extra, orderNum, deleteFlag, updateTime);
            list.add(diagnosisSession);
        }
        return list;
    }
	
	
	/**
	 * Column names reuse the JSON keys, so id is stored under columnId and name under columnName
	 * rather than under the field names.
	 */
	public ContentValues buildValues() {
		ContentValues cv = new ContentValues();
		cv.put("columnId", id);
		cv.put("columnName", name);
		cv.put("extra", extra);
		cv.put("orderNum", orderNum);
		cv.put("deleteFlag", deleteFlag);
		cv.put("updateTime", updateTime);
		return cv;
	}
	
	
}
