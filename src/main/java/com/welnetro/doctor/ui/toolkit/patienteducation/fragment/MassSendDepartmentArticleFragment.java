/*
 * Same send step as the collection variant but for the department list: a selected article is
 * broadcast as the "articleInfo" extra, then the host activity finishes; no selection does
 * nothing.
 */
package com.welnetro.doctor.ui.toolkit.patienteducation.fragment;

import android.content.Intent;

import com.welnetro.doctor.ui.toolkit.patienteducation.bean.ArticleInfo;

/**
 * 教育中心列表界面群发文章碎片
 * 
 **/
public class MassSendDepartmentArticleFragment extends SendDepartmentArticleFragment {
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
