/*
 * Turns the collection article list into a single-choice picker for sending. A tap records the row
 * as selected in SendArticleAdapter, and the list is placed inside the fragment_select_article
 * layout. getSelectedArticleInfo then hands the chosen article to subclasses, which do the
 * sending.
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

public abstract class SendCollectionArticleFragment extends MyCollectionArticleListFragment{

    @Override
    public void listLongClick() {//no -op
    }

    @Override
    protected void configListView() {
        articleListView.setEmptyView(lyEmpty);
        adapter = new SendArticleAdapter(getActivity());
        articleListView.setAdapter(adapter);
        // The tapped position goes to the adapter unchanged, with no header count taken off.
        articleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((SendArticleAdapter)adapter).setSelectedPosition(position);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_select_article, container, false);
        final FrameLayout frameLayout = (FrameLayout) root.findViewById(R.id.articles);
        // The parent's view is built with the articles frame as its container and then added to
        // that frame, so the returned root wraps the list.
        View view = super.onCreateView(inflater, frameLayout, savedInstanceState);
        frameLayout.addView(view);
        return root;
    }
    
    /**
     * Returns null and shows a toast when nothing is selected (position below zero); otherwise
     * returns the adapter item at the selected position.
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
