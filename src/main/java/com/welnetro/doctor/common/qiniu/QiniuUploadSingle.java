/*
 * Uploads one file by wrapping the token, domain, path and key in a QiniuBean and starting an
 * AsyQiniuUpload. The caller's QiniuUploadResult receives progress and completion directly, with
 * no averaging or collecting in between.
 */
package com.welnetro.doctor.common.qiniu;

import com.qiniu.android.http.ResponseInfo;
import com.welnetro.doctor.common.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class QiniuUploadSingle {
    public void upload(String uploadToken, String domain, String filePath, String key, AsyQiniuUpload.QiniuUploadResult callBack) {
        // An empty token or path is reported at once, on the calling thread, as a completion with
        // every argument null. callBack is used here without a check, so it must not be null.
        if (StringUtils.isEmpty(uploadToken) || StringUtils.isEmpty(filePath)) {
            callBack.complete(null, null, null, null);
            return;
        }
        QiniuBean bean = new QiniuBean();
        bean.setCallBack(callBack);
        bean.setDomain(domain);
        bean.setKey(key);
        bean.setUploadToken(uploadToken);
        bean.setFilePath(filePath);
        new AsyQiniuUpload().executeUpload(bean);
    }

    /**
     * Behaves exactly like upload with the same arguments.
     */
    public void uploadRecord(String token, String domain, String filePath, String key, AsyQiniuUpload.QiniuUploadResult callBack) {
        upload(token, domain, filePath, key, callBack);
    }

    private void demo() {
        String token = "";
        new QiniuUploadSingle().upload(token, null, null, null, new AsyQiniuUpload.QiniuUploadResult() {
            @Override
            public void progress(QiniuBean bean, double percent) {
            }

            @Override
            public void complete(QiniuBean bean, String key, ResponseInfo respInfo, JSONObject jsonData) {
                if (respInfo != null && respInfo.isOK()) {

                    try {
                        String fileName = jsonData.getString("key");
                        String hash = jsonData.getString("persistentId");
                    } catch (JSONException e) {
                    }
                } else if (respInfo != null) {
                    int statusCode = respInfo.statusCode;
                }
            }
        });
    }
}
