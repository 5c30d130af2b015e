/*
 * Bridge object exposed to a WebView's JavaScript, where each annotated method turns a page call
 * into work on the supplied Handler's thread. Image, article and copy calls become Messages whose
 * what is one of the public codes, with the payload in obj and arg1. Share calls are parsed here
 * and a ShareDialog is built in a Runnable posted to the same handler. Every entry point returns
 * early when CommonUtils.isFastDoubleClick() reports a repeat tap.
 */
package com.welnetro.doctor.ui.toolkit.diagnosisinstructions;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.welnetro.doctor.common.utils.CommonUtils;
import com.welnetro.doctor.common.utils.LogUtil;
import com.welnetro.doctor.common.utils.StringUtils;
import com.welnetro.doctor.ui.common.view.ShareDialog;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.ArticleInfo;
import com.welnetro.doctor.ui.toolkit.patienteducation.bean.DefaultArticleInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实现JavaScript接口，提供js调用java方法。
 */
public class MyJavaScriptInterface {

    public static final String TAG = MyJavaScriptInterface.class.getSimpleName();

    /**
     * Contract with the handler owner: IMAGE carries a URL string in obj and an index in arg1;
     * ARTICLE carries an ArticleInfo or null; NO_ARTICLE has no obj; COPY carries the text to
     * copy.
     */
    public static final int JS_HANDLER_IMAGE = 1040;
    public static final int JS_HANDLER_NO_ARTICLE = 1041;
    public static final int JS_HANDLER_ARTICLE = 1043;
    public static final int JS_COPY_CONTENT = 1044;
    private Handler mHandler;

    private Context mContext;

    /**
     * 构造函数
     *
     * @param context           用于弹出分享框的Context
     * @param handlerOfWebViewX 接收js消息的Handler
     */
    public MyJavaScriptInterface(Context context,
                                 Handler handlerOfWebViewX) {
        mContext = context;
        mHandler = handlerOfWebViewX;
    }

    /**
     * 显示图片
     *
     * @param imgUrls
     * @param index
     */
    @JavascriptInterface
    public void showImages(String imgUrls, String index) {
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        Message message = mHandler.obtainMessage();
        int position = 0;
        if (!StringUtils.isEmpty(index)) {
            // A null or empty index gives position 0; otherwise the text is parsed as an int, so
            // "2" gives arg1 = 2.
            position = Integer.valueOf(index);
        }
        message.what = JS_HANDLER_IMAGE;
        message.arg1 = position;
        message.obj = imgUrls;
        mHandler.sendMessage(message);
    }

    /**
     * 与web交互，判断是显示文章详情还是返回文章列表
     *
     * @param articleJson
     */
    @JavascriptInterface
    public void articleInformationIsArticleDetails(String articleJson, String operateType) {

        LogUtil.i(TAG, "articleInformationIsArticleDetails==" + "articleJson==" + articleJson + "==operateType==" + operateType);
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        Message message = mHandler.obtainMessage();

        // Any other operateType still sends the message, with what left at the default 0 from
        // obtainMessage.
        if (StringUtils.isEquals(operateType, "clickArticleList")) {
            // May be null when the JSON is empty, "{}" or unparseable, so the receiver must accept
            // a null obj.
            ArticleInfo articleInfo = parseArticle(articleJson);
            message.obj = articleInfo;
            message.what = JS_HANDLER_ARTICLE;
        } else if (StringUtils.isEquals(operateType, "backArticleList")) {
            message.what = JS_HANDLER_NO_ARTICLE;
        }
        mHandler.sendMessage(message);

    }

    /**
     * @param articleJson 含 articleId、title、shareUrl、imgUrl、summary 字段
     * @return
     */
    private ArticleInfo parseArticle(String articleJson) {
        // Returns null for empty text, "{}" or JSON that fails to parse; absent keys become ""
        // through optString.
        ArticleInfo articleInfo = null;
        if (StringUtils.isEmpty(articleJson)
                || StringUtils.isEquals(articleJson, "{}")) {
            return articleInfo;
        }
        JSONObject resultJo;
        try {
            resultJo = new JSONObject(articleJson);
        } catch (JSONException e) {
            resultJo = null;
            e.printStackTrace();
        }

        if (resultJo != null) {
            articleInfo = new DefaultArticleInfo();
            articleInfo.setArticleId(resultJo.optString("articleId"));
            articleInfo.setTitle(resultJo.optString("title"));
            articleInfo.setShareUrl(resultJo.optString("shareUrl"));
            articleInfo.setPreviewImg(resultJo.optString("imgUrl"));
            articleInfo.setSummary(resultJo.optString("summary"));
        }
        return articleInfo;
    }

    /**
     * 跳出分享界面
     */
    @JavascriptInterface
    public void shareDetails(String articleJson) {
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }

        // Parsing runs on the calling bridge thread; only dialog creation is moved to the
        // handler's thread.
        final ArticleInfo info = parseShare(articleJson);

        if (info != null) {

            // JavaScript bridge calls arrive on a WebView background thread, so the dialog is
            // built through the handler on its own thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ShareDialog shareDialog = new ShareDialog(mContext);
                    shareDialog.setArticle(info);
                }
            });
        }
    }

    /**
     * Same rules as parseArticle, but the article id is not read because sharing uses only the
     * title, link, image and summary.
     */
    private ArticleInfo parseShare(String json) {
        ArticleInfo articleInfo = null;
        if (StringUtils.isEmpty(json)
                || StringUtils.isEquals(json, "{}")) {
            return articleInfo;
        }
        JSONObject resultJo;
        try {
            resultJo = new JSONObject(json);
        } catch (JSONException e) {
            resultJo = null;
            e.printStackTrace();
        }

        if (resultJo != null) {
            articleInfo = new DefaultArticleInfo();
            articleInfo.setTitle(resultJo.optString("title"));
            articleInfo.setShareUrl(resultJo.optString("shareUrl"));
            articleInfo.setPreviewImg(resultJo.optString("imgUrl"));
            articleInfo.setSummary(resultJo.optString("summary"));
        }
        return articleInfo;
    }

    @JavascriptInterface
    public void copyTheString(String copyString) {
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }

        // The copying itself is done by the handler owner on its thread; the text is passed
        // unchanged in obj.
        Message message = mHandler.obtainMessage();
        message.what = JS_COPY_CONTENT;
        message.obj = copyString;
        mHandler.sendMessage(message);
    }
}
