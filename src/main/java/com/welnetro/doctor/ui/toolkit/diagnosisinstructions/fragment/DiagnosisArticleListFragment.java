/*
 * Shows the article list for one column and one cancer type. It reuses the paged loading of
 * RefreshArticleListFragment with the library id fixed at 3. Nothing loads when its view is
 * created. The host fragment starts loading through setDatas, passing in the column and cancer ids
 * chosen there.
 */
package com.welnetro.doctor.ui.toolkit.diagnosisinstructions.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.ArticleInfo;
import com.welnetro.doctor.ui.toolkit.patienteducation.fragment.RefreshArticleListFragment;

import java.util.List;

public class DiagnosisArticleListFragment extends RefreshArticleListFragment {
	
	@Override
	protected void initRequestParams() {
		libraryId = 3;//诊疗提示型
	};

	/**
	 * Left empty, so no request goes out before setDatas supplies both ids.
	 */
	@Override
	protected void getArticleListWhenCreateView() {
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		// Replaces the parent's empty-state text and top icon after the parent has built the view.
		emptyView.setText("我们正在努力上传，敬请期待");
		emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.patients_article_no_data, 0, 0);
		return view;
	}

	/**
	 * A non-empty pair of ids that differs from the current pair resets the list and loads page 1
	 * for the new pair. Otherwise, if nothing is shown, a column is already set and no load is
	 * running, it reloads page 1 for the current ids.
	 */
	public void setDatas(String newColumnId, String newCancerId) {
		// 如果选择了相应的分类，则获取进行所选分类界面文章的刷新
		if (!TextUtils.isEmpty(newColumnId)
				&& !TextUtils.isEmpty(newCancerId)
				&& (!StringUtils.isEquals(newColumnId, columnId)
					|| !StringUtils.isEquals(newCancerId, cancerId))) {
			initData();
			columnId = newColumnId;
			cancerId = newCancerId;
			pageNo = 1;
			hasNextPage = false;
			getArticleList();
		} else if (adapter.getCount() == 0 && !TextUtils.isEmpty(columnId)
				&& !TextUtils.isEmpty(columnId) && !isLoading) {
			pageNo = 1;
			hasNextPage = false;
			getArticleList();
		}
	}

	/**
	 * Empty override, so pages fetched here are not passed on through the parent's first-data
	 * hook.
	 */
	@Override
	protected void saveFirstData(List<ArticleInfo> subList) {
		
	}
	
}
