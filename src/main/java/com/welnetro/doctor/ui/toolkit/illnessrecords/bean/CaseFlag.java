/*
 * Holds one lab indicator, with its unit, normal range, tumour type and measured value, built from
 * JSON and passed between Android components as a Parcel. The array form of fromJson hands each
 * element to the object form and drops the elements that come back null. The object form reads
 * text fields with optString and parses the numbers from their string form. writeToParcel and the
 * private Parcel constructor share one fixed field order. Equality and hashing use id alone, so
 * collections treat two flags with the same id as duplicates.
 */
package com.welnetro.doctor.ui.toolkit.illnessrecords.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One lab indicator with its normal range; the Gson names mirror the JSON keys read in fromJson.
 */
public class CaseFlag implements Parcelable, Serializable {
    @SerializedName("flagid")
    private String id;// 指标id
    @SerializedName("flagname")
    private String name;//	指标名称
    @SerializedName("units")
    private String units;//	单位
    private double max;//	正常范围最大值
    private double min;//	正常范围下限
    @SerializedName("tumour_type")
    private String tumourType;
    /**
     * Filled from the "cancertypename" key, both by Gson and by fromJson.
     */
    @SerializedName("cancertypename")
    private String canderTypeName;
    /**
     * Measured result; it takes no part in equals or hashCode, so flags that differ only here
     * still count as equal.
     */
    private double value;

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

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public double getMax() {
        return max;
    }

    public void setMax(double max) {
        this.max = max;
    }

    public double getMin() {
        return min;
    }

    public void setMin(double min) {
        this.min = min;
    }

    public String getTumourType() {
        return tumourType;
    }

    public void setTumourType(String tumourType) {
        this.tumourType = tumourType;
    }

    public String getCanderTypeName() {
        return canderTypeName;
    }

    public void setCanderTypeName(String canderTypeName) {
        this.canderTypeName = canderTypeName;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    /**
     * fromJson starts from this empty instance, so any numeric field it cannot parse stays at 0.0.
     */
    public CaseFlag() {
    }

    /**
     * Returns null, not an empty list, for a null or empty array; callers must check for null.
     */
    public static ArrayList<CaseFlag> fromJson(JSONArray ja) {
        if (ja == null || ja.length() == 0) {
            return null;
        }
        ArrayList<CaseFlag> list = new ArrayList<CaseFlag>();
        // optJSONObject gives null for an element that is not an object, so fromJson skips it. The
        // list can therefore be shorter than the array, or even empty.
        for (int i = 0, len = ja.length(); i < len; i++) {
            JSONObject jo = ja.optJSONObject(i);
            CaseFlag caseFlag = fromJson(jo);
            if (caseFlag != null) {
                list.add(caseFlag);
            }
        }
        return list;
    }

    public static CaseFlag fromJson(JSONObject jo) {
        if (jo == null) {
            return null;
        }
        CaseFlag caseFlag = new CaseFlag();

        // optString gives an empty string for a missing key, so a flag built here has a non-null
        // id even when "flagid" is absent.
        String id = jo.optString("flagid");
        String name = jo.optString("flagname");
        String units = jo.optString("units");
        double max;
        // A missing or non-numeric "max", "min" or "value" is skipped and the field keeps 0.0.
        try {
            // For "max": 12.5 or "12.5", optString yields "12.5" and max becomes 12.5. A missing
            // key yields "", which parseDouble rejects.
            max = Double.parseDouble(jo.optString("max"));
            caseFlag.max = max;
        } catch (Exception e) {
        }
        double min;
        try {
            min = Double.parseDouble(jo.optString("min"));
            caseFlag.min = min;
        } catch (Exception e) {
        }
        double value;
        try {
            value = Double.parseDouble(jo.optString("value"));
            caseFlag.value = value;
        } catch (Exception e) {
        }
        String tumourType = jo.optString("tumour_type");
        String canderTypeName = jo.optString("cancertypename");

        caseFlag.id = id;
        caseFlag.name = name;
        caseFlag.units = units;
        caseFlag.tumourType = tumourType;
        caseFlag.canderTypeName = canderTypeName;

        return caseFlag;
    }

    /**
     * Android needs this static CREATOR to rebuild the object. It goes through the private Parcel
     * constructor.
     */
    public static final Creator<CaseFlag> CREATOR = new Creator<CaseFlag>() {
        @Override
        public CaseFlag createFromParcel(Parcel source) {
            return new CaseFlag(source);
        }

        @Override
        public CaseFlag[] newArray(int size) {
            return new CaseFlag[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel carries no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Read order in CaseFlag(Parcel) must match this write order exactly.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.units);
        dest.writeDouble(this.max);
        dest.writeDouble(this.min);
        dest.writeDouble(this.value);
        dest.writeString(this.tumourType);
        dest.writeString(this.canderTypeName);
    }

    private CaseFlag(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.units = in.readString();
        this.max = in.readDouble();
        this.min = in.readDouble();
        this.value = in.readDouble();
        this.tumourType = in.readString();
        this.canderTypeName = in.readString();
    }

    /**
     * Two flags are equal when their ids match, whatever their values; id must be non-null or this
     * throws.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CaseFlag caseFlag = (CaseFlag) o;

        return id.equals(caseFlag.id);

    }

    @Override
    public int hashCode() {
        // Uses only id, to match equals; a null id throws here as well.
        return id.hashCode();
    }
}
