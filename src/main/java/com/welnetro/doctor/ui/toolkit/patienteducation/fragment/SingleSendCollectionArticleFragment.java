/*
 * Sends the selected collection article into the current chat as a serialized message, then closes
 * the picker screen; long presses do nothing.
 */
package com.welnetro.doctor.ui.toolkit.patienteducation.fragment;

import com.welnetro.doctor.ui.chatting.ChattingActivity;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.ArticleInfo;

public class SingleSendCollectionArticleFragment extends SendCollectionArticleFragment {

    /**
     * When nothing is selected, getSelectedArticleInfo has already shown a toast, and nothing is
     * sent.
     */
    public void sendArticle() {
        ArticleInfo info = getSelectedArticleInfo();
        if(info != null){
            String extra = ArticleInfo.toJSONStringForSendEducationArticle(info);
            ChattingActivity.getInstance().handleSendTextMessage(extra, 50, "");
            getActivity().finish();
        }
    }

    @Override
    public void listLongClick() {
    }

}
