/*
 * When an article is selected, broadcasts it as the "articleInfo" extra on the sendarticleid
 * action and closes the host activity; with no selection nothing happens.
 */
package com.welnetro.doctor.ui.toolkit.patienteducation.fragment;

import android.content.Intent;

import com.welnetro.doctor.ui.toolkit.patienteducation.bean.ArticleInfo;

/**
 * 教育中心列表界面群发文章的碎片
 * 
 **/
public class MassSendCollectionArticleFragment extends SendCollectionArticleFragment {

	public void sendArticle() {
		ArticleInfo articleInfo = getSelectedArticleInfo();
		if (articleInfo != null) {
			Intent intent = new Intent("com.welnetro.doctor.sendarticleid");
			intent.putExtra("articleInfo", articleInfo);
			getActivity().sendBroadcast(intent);
			getActivity().finish();
		}
	}

}
