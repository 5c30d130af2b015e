/*
 * Shows the current user's favourite articles from a local table and keeps it in step with the
 * server. On creation it first reads cached rows, then fetches the favourite list; each received
 * batch is written on a background thread, and the user's rows are reread and posted to the base
 * handler. Returning from an opened article triggers another fetch, and a confirmed long press by
 * a verified user asks the server to drop a favourite and removes that row from the adapter.
 */
package com.welnetro.doctor.ui.toolkit.patienteducation.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.welnetro.doctor.R;
import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.HttpHandler;
import com.welnetro.doctor.common.utils.NetWorkUtils;
import com.welnetro.doctor.common.utils.ToastUtil;
import com.welnetro.doctor.storage.CollectionArticleInfoSqlManager;
import com.welnetro.doctor.ui.dialog.CustomDialog;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.ArticleInfo;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.CollectionArticleInfo;
import com.welnetro.doctor.ui.user.UserManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCollectionArticleListFragment extends ArticleListFragment {
    /**
     * Serializes the background threads started by setDataToSerAndGetData, so one batch insert and
     * reread finish before another thread reads or inserts.
     */
    Object collectionSqlLock = new Object();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        emptyView.setText("暂时还没有收藏的患教\n患教库收藏的文章都会在这里");
        emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.collection_no_data, 0, 0);
        listLongClick();
        // A null batch shows the cached rows at once; the network fetch below may then add newer
        // ones.
        setDataToSerAndGetData(null);
        loadArticalList(true);
        return view;
    }

    public void listLongClick() {
        articleListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                ArticleInfo article = (ArticleInfo) parent.getAdapter().getItem(position);
                sureDelete(article);
                // Returning true consumes the long press so the normal item click does not also
                // open the article.
                return true;
            }
        });
    }

    /**
     * Each call starts a new thread; a null or empty list skips the insert, but the rows for the
     * saved user id are still reread and posted as ARTICEL_INIT_REFRESH_DATA.
     */
    public void setDataToSerAndGetData(final List<CollectionArticleInfo> newArticleInfos) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized (collectionSqlLock) {
                    if (newArticleInfos != null && !newArticleInfos.isEmpty()) {
                        CollectionArticleInfoSqlManager.batchInsertArticleInfo(newArticleInfos);
                    }
                    List<CollectionArticleInfo> cais = CollectionArticleInfoSqlManager.getArticleInfos(UserManager
                            .getInstance().getSaveID());
                    Message msg = new Message();
                    msg.what = ARTICEL_INIT_REFRESH_DATA;
                    msg.obj = cais;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    private void loadArticalList(boolean needShowDialog) {
        if (NetWorkUtils.checkNetWork(true)) {
            // The locally stored update time is sent along with the request.
            String updateTime = CollectionArticleInfoSqlManager.getUpdataTime();
            APIService.getInstance().getFavoriteArticleList(getActivity(), updateTime, new HttpHandler() {
                @Override
                public void onFailure(String statusCode, String errorMessage) {
                    super.onFailure(statusCode, errorMessage);

                }

                @Override
                public void onError() {
                    super.onError();
                }

                @Override
                public void onEnd(String statusCode, String responseData, JSONObject responseJo) {
                    super.onEnd(statusCode, responseData, responseJo);
                    // Only status "000" is processed here; any other code leaves the list
                    // unchanged by this method.
                    if ("000".equals(statusCode)) {
                        JSONArray ja = responseJo.optJSONArray("articleList");
                        if (ja != null) {
                            List<CollectionArticleInfo> tempList = new ArrayList<CollectionArticleInfo>();
                            // Each element becomes a CollectionArticleInfo: typeNum is stored as
                            // the type that ArticleListFragment tests against "2", articlePath as
                            // the article address, and missing keys get the opt methods' defaults
                            // instead of throwing.
                            for (int i = 0, length = ja.length(); i < length; i++) {
                                JSONObject object = ja.optJSONObject(i);
                                CollectionArticleInfo cai = new CollectionArticleInfo();
                                cai.setArticleId(object.optString("articleId"));
                                cai.setType(object.optString("typeNum"));
                                cai.setModifyDate(object.optString("modifyDate"));
                                cai.setSummary(object.optString("summary"));
                                cai.setPreviewImg(object.optString("previewImg"));
                                cai.setTitle(object.optString("title"));
                                cai.setShareUrl(object.optString("shareUrl"));
                                cai.setArticleUrl(object.optString("articlePath"));
                                cai.setDeleteFlag(object.optInt("deleteFlag"));
                                cai.setUpdateTime(object.optString("updateTime"));
                                // Tagged with the saved user id so the reread in
                                // setDataToSerAndGetData, which filters by that id, includes these
                                // rows.
                                cai.setUserId(UserManager.getInstance().getSaveID());
                                tempList.add(cai);
                            }
                            setDataToSerAndGetData(tempList);
                        }
                    }
                }

                @Override
                public void onFinish() {

                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request and result codes are ignored, so any return from an opened screen refetches the
        // favourites.
        loadArticalList(false);
    }

    /**
     * The confirm button closes the dialog and removes the favourite only for a verified user;
     * others get a toast asking them to verify first.
     */
    private void sureDelete(final ArticleInfo article) {
        CustomDialog dialog = new CustomDialog(getActivity());
        dialog.setMsgText("确认删除收藏的？");
        dialog.setPositiveButton(R.string.dialog_btn_confim, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (article != null) {
                    if (UserManager.getInstance().isVerified()) {
                        setArticleFav(article);
                    } else {
                        ToastUtil.showMessage("您还未认证过，请先到个人中心进行认证");
                    }
                }
            }
        });
        dialog.setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    private void setArticleFav(final ArticleInfo article) {
        if (NetWorkUtils.checkNetWork(true)) {
            // The progress dialog shown here is hidden again in onFinish.
            showDialog();
            // Passing false with the article id is the removal request; on status "000" the toast
            // reports the favourite as cancelled.
            APIService.getInstance().updateFavoriteData(getActivity(), article.getArticleId(), false, new HttpHandler() {
                @Override
                public void onFailure(String statusCode, String errorMessage) {
                    super.onFailure(statusCode, errorMessage);
                    ToastUtil.showMessage("移除失败");
                }

                @Override
                public void onError() {
                    super.onError();
                }

                @Override
                public void onEnd(String statusCode, String responseData, JSONObject responseJo) {
                    super.onEnd(statusCode, responseData, responseJo);
                    if ("000".equals(statusCode)) {
                        ToastUtil.showMessage("取消收藏成功");
                        // Only the adapter row is removed here; this method does not touch the
                        // local collection table.
                        adapter.removeItem(article);
                    } else if ("001".equals(statusCode)) {
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    hideDialog();
                }
            });
        }
    }
}
