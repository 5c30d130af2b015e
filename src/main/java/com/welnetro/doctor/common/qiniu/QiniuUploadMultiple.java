/*
 * Uploads a batch of files in parallel and reports one combined progress figure and one final
 * result map. Beans are collected with addData or setQiniuList. upload then numbers each bean with
 * its index and the batch total and starts one AsyQiniuUpload per bean. The shared result callback
 * stores each bean's percentage in an array and averages it for callBack.progress. On each
 * completion it files the bean in map by its path and calls callBack.complete once the map holds
 * as many entries as the total. setQiniuUploadCallBack must be called before upload for any
 * reports to arrive.
 */
package com.welnetro.doctor.common.qiniu;

import com.qiniu.android.http.ResponseInfo;
import com.welnetro.doctor.common.utils.LogUtil;
import com.welnetro.doctor.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class QiniuUploadMultiple {
    private List<QiniuBean> qiniuList = new ArrayList<QiniuBean>();
    /**
     * Holds the results of the current run keyed by file path. A new map is created at the start
     * of each non-empty run, so the completion count starts again from zero.
     */
    private Map<String, QiniuBean> map = new HashMap<String, QiniuBean>();
    private QiniuUploadCallBack callBack;

    public void setQiniuUploadCallBack(QiniuUploadCallBack callBack) {
        this.callBack = callBack;
    }

    public void upload() {
        if (qiniuList.size() > 0) {
            map = new HashMap<String, QiniuBean>();
            int size = qiniuList.size();
            QiniuBean bean;
            for (int i = 0; i < size; i++) {
                bean = qiniuList.get(i);
                // The index picks the bean's slot in the progress array and the total tells when
                // the batch is done, so both must be set before its task starts.
                bean.setIndex(i);
                bean.setTotal(size);
                new AsyQiniuUpload().executeUpload(bean);
            }
        } else {
            // With no beans queued, completion is reported at once, on the calling thread, without
            // creating a new map.
            if(callBack != null) {
                callBack.complete(map);
            }
        }
    }

    /**
     * Rejects an empty token or file path and returns false. Domain and key may be empty. Each
     * accepted bean reports to the shared result callback.
     */
    public boolean addData(String uploadToken, String domain, String filePath, String key) {
        boolean isSuc = false;
        if (!StringUtils.isEmpty(uploadToken) && !StringUtils.isEmpty(filePath)) {
            isSuc = true;
            QiniuBean bean = new QiniuBean();
            bean.setCallBack(result);
            bean.setDomain(domain);
            bean.setKey(key);
            bean.setUploadToken(uploadToken);
            bean.setFilePath(filePath);
            qiniuList.add(bean);
        }
        return isSuc;
    }

    /**
     * Replaces the queue with the given list, whose beans keep whatever callback they already
     * carry. A null or empty list leaves the queue as it was and returns false.
     */
    public boolean setQiniuList(List<QiniuBean> list) {
        boolean isSuc = false;
        if (list != null && !list.isEmpty()) {
            isSuc = true;
            qiniuList = list;
        }
        return isSuc;
    }

    /**
     * percents holds 0–100 values. For example, {50.9, 100, 0} gives a running total of 50, 150,
     * 150, and 150 / 3 sends 50 to callBack.progress.
     */
    private void computePercent(QiniuBean bean, double[] percents) {
        int len = percents.length;
        // accumulated and averaged as whole numbers
        int percentTotal = 0;
        double percent = 0;
        for (int i = 0; i < len; i++) {
            percentTotal += percents[i];
        }
        percent = percentTotal / len;
        LogUtil.i("qiniuyun", "computePercent==percent==" + percent);
        if (callBack != null) {
            callBack.progress(bean, percentTotal / len);
        }
    }

    /**
     * Both methods are synchronized on this object, so reports from the parallel uploads update
     * percents and map one at a time.
     */
    AsyQiniuUpload.QiniuUploadResult result = new AsyQiniuUpload.QiniuUploadResult() {
        double[] percents = null;

        @Override
        public synchronized void progress(QiniuBean bean, double percent) {
            if (bean != null) {
                int total = bean.getTotal();
                int index = bean.getIndex();
                // The array is sized from the reporting bean's total and rebuilt when a later run
                // reports a different total.
                if (percents == null || percents.length != total) {
                    percents = new double[total];
                }
                // An index at or beyond the total is not stored, but the average is still
                // recomputed and reported.
                if (index < total) {
                    percents[index] = percent;
                }
                computePercent(bean, percents);
            }
        }

        @Override
        public synchronized void complete(QiniuBean bean, String key, ResponseInfo respInfo, JSONObject jsonData) {
            // A finished bean counts as 100 percent whether it succeeded or not.
            bean.setPercent(100);
            boolean isSuc = false;
            if (respInfo != null && respInfo.isOK()) {
                isSuc = true;
                // The stored key comes from the response JSON and falls back to the requested key
                // when the response has none.
                String fileKey = jsonData.optString("key");
                if (StringUtils.isEmpty(fileKey) && !StringUtils.isEmpty(key)) {
                    fileKey = key;
                }
                bean.setKey(fileKey);
            }
            // A missing file gives a null response, so the bean keeps its earlier status code.
            if (respInfo != null) {
                bean.setStatusCode(respInfo.statusCode);
            }
            bean.setSuc(isSuc);
            String filePath = bean.getFilePath();
            // Beans that share a file path are kept apart by adding the index. Two beans for
            // /a.jpg with indexes 0 and 3 are stored as "/a.jpg" and "/a.jpg^3", so neither result
            // is lost and the count can reach the total.
            if (map.containsKey(filePath)) {
                map.put(filePath + "^" + bean.getIndex(), bean);
            } else {
                map.put(filePath, bean);
            }
            if (map.size() == bean.getTotal() && callBack != null) {
                callBack.complete(map);
            }
        }

    };


    /**
     * progress gets the bean whose report triggered the update and the batch average. complete
     * gets the map of finished beans keyed by file path.
     */
    public interface QiniuUploadCallBack {
        public void progress(QiniuBean bean, double percent);

        public void complete(Map<String, QiniuBean> map);
    }

    private void demo1() {
        QiniuUploadMultiple uploadInfo = new QiniuUploadMultiple();
        int size = 6;
        for (int i = 0; i < size; i++) {
            uploadInfo.addData("", "", "", "");
        }
        uploadInfo.setQiniuUploadCallBack(new QiniuUploadCallBack() {

            @Override
            public void progress(QiniuBean bean, double percent) {
            }

            @Override
            public void complete(Map<String, QiniuBean> map) {
                parse(map);
            }
        });
        uploadInfo.upload();
    }

    private void demo2() {
        QiniuUploadMultiple uploadInfo = new QiniuUploadMultiple();
        List<QiniuBean> list = new ArrayList<QiniuBean>();
        int size = 6;
        QiniuBean bean;
        for (int i = 0; i < size; i++) {
            bean = new QiniuBean();
            bean.setCallBack(uploadInfo.result);
            list.add(bean);
        }
        uploadInfo.setQiniuList(list);
        uploadInfo.setQiniuUploadCallBack(new QiniuUploadCallBack() {

            @Override
            public void progress(QiniuBean bean, double percent) {

            }

            @Override
            public void complete(Map<String, QiniuBean> map) {
                parse(map);
            }
        });
        uploadInfo.upload();
    }

    private void parse(Map<String, QiniuBean> map) {

    }
}
