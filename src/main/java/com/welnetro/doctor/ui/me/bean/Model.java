/*
 * Carries one reply template between the database and the screens. buildContentValues turns it
 * into a row for an insert or update, and the Parcelable half lets the same object pass through an
 * Intent. Both paths cover all six fields. A new field must therefore be added to the constructor,
 * buildContentValues, the Parcel constructor and writeToParcel together, or one of the two routes
 * will lose it.
 */
package com.welnetro.doctor.ui.me.bean;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 回复模板，对应 doc_answer_model 表的一行；编辑时通过 Intent 传给 AddModelActivity。
 */
public class Model implements Parcelable {

    private int modelId;
    private String modelName;
    private String modelContent;
    private String updateTime;
    /** 是否公共模板，删除、修改时回传给服务器 */
    private String commonModule;
    private String type;

    public Model() {
    }

    public Model(int modelId, String modelName, String modelContent, String updateTime,
                 String commonModule, String type) {
        this.modelId = modelId;
        this.modelName = modelName;
        this.modelContent = modelContent;
        this.updateTime = updateTime;
        this.commonModule = commonModule;
        this.type = type;
    }

    /**
     * Reads must follow writeToParcel's order exactly: one int, then five strings. A Parcel has no
     * field names, so a shifted read would put, for example, the name into modelContent.
     */
    protected Model(Parcel in) {
        modelId = in.readInt();
        modelName = in.readString();
        modelContent = in.readString();
        updateTime = in.readString();
        commonModule = in.readString();
        type = in.readString();
    }

    /**
     * Keys must match the table's column names. modelId goes in as an Integer and the rest as
     * Strings, and a null field is stored as SQL NULL.
     */
    public ContentValues buildContentValues() {
        ContentValues values = new ContentValues();
        values.put("modelId", modelId);
        values.put("modelName", modelName);
        values.put("modelContent", modelContent);
        values.put("updateTime", updateTime);
        values.put("commonModule", commonModule);
        values.put("type", type);
        return values;
    }

    public int getModelId() {
        return modelId;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getModelContent() {
        return modelContent;
    }

    public void setModelContent(String modelContent) {
        this.modelContent = modelContent;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getCommonModule() {
        return commonModule;
    }

    public void setCommonModule(String commonModule) {
        this.commonModule = commonModule;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract that Model(Parcel) reads back.
        dest.writeInt(modelId);
        dest.writeString(modelName);
        dest.writeString(modelContent);
        dest.writeString(updateTime);
        dest.writeString(commonModule);
        dest.writeString(type);
    }

    /**
     * The framework uses this to unmarshal a Model from an Intent extra, and each call returns a
     * new object built by the Parcel constructor.
     */
    public static final Creator<Model> CREATOR = new Creator<Model>() {
        @Override
        public Model createFromParcel(Parcel in) {
            return new Model(in);
        }

        @Override
        public Model[] newArray(int size) {
            return new Model[size];
        }
    };
}
