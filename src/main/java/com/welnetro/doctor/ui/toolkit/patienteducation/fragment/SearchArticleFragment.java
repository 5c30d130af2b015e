/*
 * Runs the shared article list as a keyword search: it has no request parameters of its own, and
 * each new non-empty keyword restarts paging from page 1.
 */
package com.welnetro.doctor.ui.toolkit.patienteducation.fragment;

import android.text.TextUtils;

import com.welnetro.doctor.ui.toolkit.patienteducation.bean.ArticleInfo;

import java.util.List;

public class SearchArticleFragment extends RefreshArticleListFragment {

    @Override
    protected void initRequestParams() {
    }

    /**
     * Blank keywords and a repeat of the current keyword are ignored; hasNextPage is set to false
     * so getArticleList shows the loading dialog.
     */
    public void search(String key) {
        if (!TextUtils.isEmpty(key) && !key.equals(keyWord)) {
            keyWord = key;
            pageNo = 1;
            hasNextPage = false;
            getArticleList();
        }
    }

    @Override
    protected void saveFirstData(List<ArticleInfo> list) {

    }
}
