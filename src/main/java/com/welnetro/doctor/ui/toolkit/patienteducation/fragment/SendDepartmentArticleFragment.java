/*
 * Turns the department article list into a single-choice picker for sending, with its own
 * empty-list text. A tap stores the row's adapter index in SendArticleAdapter, and
 * getSelectedArticleInfo returns that item for subclasses to send.
 */
package com.welnetro.doctor.ui.toolkit.patienteducation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.ui.toolkit.patienteducation.adapter.SendArticleAdapter;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.ArticleInfo;

public abstract class SendDepartmentArticleFragment extends DepartmentArticleFragment {

    @Override
    protected void configListView() {
        articleListView.setEmptyView(lyEmpty);
        adapter = new SendArticleAdapter(getActivity());
        articleListView.setAdapter(adapter);
        articleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows take list positions, so their count is subtracted to get the adapter
                // index; with one header, tapping list position 3 selects item 2.
                int headCount = articleListView.getHeaderViewsCount();
                ((SendArticleAdapter)adapter).setSelectedPosition(position - headCount);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_select_article, container, false);
        final FrameLayout frameLayout = (FrameLayout) root.findViewById(R.id.articles);
        View view = super.onCreateView(inflater, frameLayout, savedInstanceState);
        frameLayout.addView(view);
        // Replaces the empty-list text after the parent's view has been built.
        emptyView.setText("暂时还没有科室的患教文章");
        return root;
    }

    /**
     * Returns null and shows a toast when nothing is selected (position below zero); otherwise
     * returns the adapter item at that index.
     */
    protected ArticleInfo getSelectedArticleInfo(){
        ArticleInfo info = null;
        int position = ((SendArticleAdapter)adapter).getSelectedPosition();
        if(position < 0){
            ToastUtil.showMessage("请先选中要发送的文章");
        }else{
            info = adapter.getItem(position);
        }
        return info;
    }

}
