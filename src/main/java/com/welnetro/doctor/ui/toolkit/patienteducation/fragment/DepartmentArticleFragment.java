/*
 * Points the article list at library 2, sets its empty text and keeps no local copy of the first
 * page, so the list always comes from the server.
 */
package com.welnetro.doctor.ui.toolkit.patienteducation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welnetro.doctor.ui.toolkit.patienteducation.bean.ArticleInfo;

import java.util.List;

/**
 * 科室患教：医生所在科室的患教文章列表，下拉刷新、上拉翻页（见 RefreshArticleListFragment）。
 * 单发/群发选择界面继承它，改写 configListView 和 onCreateView。
 */
public class DepartmentArticleFragment extends RefreshArticleListFragment {

	/** 科室患教文章库；诊疗提示型为 3（见 DiagnosisArticleListFragment） */
	protected static final int LIBRARY_DEPARTMENT = 2;

	@Override
	protected void initRequestParams() {
		// Subclasses that do not override this method read library 2 as well.
		libraryId = LIBRARY_DEPARTMENT;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// The text is set after super.onCreateView so that emptyView already exists.
		emptyView.setText("暂时还没有科室的患教文章");
		return view;
	}

	/**
	 * 列表每次都从服务器取，不做本地缓存。
	 */
	@Override
	protected void saveFirstData(List<ArticleInfo> list) {
	}
}
