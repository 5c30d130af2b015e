/*
 * Subclass of ArticleInfo that adds no state of its own; its CREATOR rebuilds objects through
 * ArticleInfo's Parcel constructor, so unparcelled instances keep the DefaultArticleInfo type.
 */
package com.welnetro.doctor.ui.toolkit.patienteducation.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DefaultArticleInfo extends ArticleInfo {

	public DefaultArticleInfo() {
		super();
	}

	private DefaultArticleInfo(Parcel source) {
		super(source);
	}

	public static final Parcelable.Creator<DefaultArticleInfo> CREATOR = new Creator<DefaultArticleInfo>() {

		@Override
		public DefaultArticleInfo createFromParcel(Parcel source) {
			return new DefaultArticleInfo(source);
		}

		@Override
		public DefaultArticleInfo[] newArray(int size) {
			return new DefaultArticleInfo[size];
		}
	};

}
