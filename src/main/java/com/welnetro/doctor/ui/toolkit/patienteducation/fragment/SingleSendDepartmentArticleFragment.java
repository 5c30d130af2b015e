/*
 * Sends the selected department article into the current chat as a serialized message, then
 * finishes the hosting activity.
 */
package com.welnetro.doctor.ui.toolkit.patienteducation.fragment;

import com.welnetro.doctor.ui.chatting.ChattingActivity;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.ArticleInfo;

public class SingleSendDepartmentArticleFragment extends SendDepartmentArticleFragment {

    /**
     * A null selection sends nothing; the toast comes from getSelectedArticleInfo.
     */
    public void sendArticle() {
        ArticleInfo info = getSelectedArticleInfo();
        if(info != null){
            String extra = ArticleInfo.toJSONStringForSendEducationArticle(info);
            ChattingActivity.getInstance().handleSendTextMessage(extra, 50, "");
            getActivity().finish();
        }
    }

}
