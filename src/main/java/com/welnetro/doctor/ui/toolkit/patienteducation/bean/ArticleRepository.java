/*
 * Value object for one article repository, holding an id, a name and an update time. It can be
 * flattened into a ContentValues map or sent through Android's Parcel mechanism, where CREATOR and
 * writeToParcel must agree on field order.
 */
package com.welnetro.doctor.ui.toolkit.patienteducation.bean;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

public class ArticleRepository implements Parcelable {

	private int articleRepositoryId;
	private String articleRepositoryName;
	private String updateTime;

	public ArticleRepository() {
		super();
	}

	public ArticleRepository(int articleRepositoryId, String articleRepositoryName, String updateTime) {
		super();
		this.articleRepositoryId = articleRepositoryId;
		this.articleRepositoryName = articleRepositoryName;
		this.updateTime = updateTime;
	}

	public int getArticleRepositoryId() {
		return articleRepositoryId;
	}

	public void setArticleRepositoryId(int articleRepositoryId) {
		this.articleRepositoryId = articleRepositoryId;
	}

	public String getArticleRepositoryName() {
		return articleRepositoryName;
	}

	public void setArticleRepositoryName(String articleRepositoryName) {
		this.articleRepositoryName = articleRepositoryName;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * Keys equal the field names exactly, so code that reads the map back must use these same
	 * strings.
	 */
	public ContentValues buildContentValues() {
		ContentValues cv=new ContentValues();
		cv.put("articleRepositoryId", articleRepositoryId);
		cv.put("articleRepositoryName", articleRepositoryName);
		cv.put("updateTime", updateTime);
		return cv;
	}

	/**
	 * Reads int, string, string in the same order writeToParcel writes them; reordering either
	 * side without the other shifts every value into the wrong field.
	 */
	public ArticleRepository(Parcel in) {
		super();
		articleRepositoryId=in.readInt();
		articleRepositoryName=in.readString();
		updateTime=in.readString();
	}

	/**
	 * Parcelable requires this public static field so Android can rebuild single instances and
	 * arrays from a Parcel.
	 */
	public static final Parcelable.Creator<ArticleRepository> CREATOR = new Creator<ArticleRepository>() {

		@Override
		public ArticleRepository[] newArray(int size) {
			return new ArticleRepository[size];
		}

		@Override
		public ArticleRepository createFromParcel(Parcel in) {
			return new ArticleRepository(in);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(articleRepositoryId);
		dest.writeString(articleRepositoryName);
		dest.writeString(updateTime);
	}
}
