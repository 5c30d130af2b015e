/*
 * Carries one upload job between a caller and the Qiniu uploader. The caller fills the local path,
 * upload token, domain, callback and batch position. The uploader writes the stored key, progress,
 * status code and success flag back onto the same object. percent and statusCode have setters but
 * no getters here, so callers read the outcome through getKey() and isSuc().
 */
package com.welnetro.doctor.common.qiniu;

/**
 * One file to upload to Qiniu and, once done, its result: the uploader fills key (the stored
 * name), statusCode and suc, so a caller builds the file's url as domain + key.
 */
public class QiniuBean {
    private String filePath;
    private String uploadToken;
    private String key;
    private String domain;
    private AsyQiniuUpload.QiniuUploadResult callBack;
    /** Position of this file in a multiple upload and the number of files in it. */
    private int index;
    /**
     * No check ties index to total here; their meaning as a position in a batch rests on the
     * caller setting both consistently.
     */
    private int total;
    private int percent;
    private int statusCode;
    /**
     * False until the uploader sets it, so a bean that was never uploaded reads as failed.
     */
    private boolean suc;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUploadToken() {
        return uploadToken;
    }

    public void setUploadToken(String uploadToken) {
        this.uploadToken = uploadToken;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public AsyQiniuUpload.QiniuUploadResult getCallBack() {
        return callBack;
    }

    public void setCallBack(AsyQiniuUpload.QiniuUploadResult callBack) {
        this.callBack = callBack;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Write-only in this class: no getter exists, so the value is not read back through QiniuBean.
     */
    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuc() {
        return suc;
    }

    public void setSuc(boolean suc) {
        this.suc = suc;
    }
}
