package com.welnetro.doctor.common.qiniu;

import android.os.AsyncTask;
import android.os.Build;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.utils.AsyncRun;
import com.welnetro.doctor.common.utils.LogUtil;

import java.io.File;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Runs one upload per instance; the progress fields below belong to that single upload, so each
 * file needs its own instance.
 */
public class AsyQiniuUpload extends AsyncTask<Object, Integer, Object> {
    private static final String TAG = AsyQiniuUpload.class.getSimpleName();
    private static final int FZ_KB = 1024;
    private UploadManager uploadManager;
    private long uploadLastTimePoint;
    private long uploadLastOffset;
    private long uploadFileLength;

    public AsyQiniuUpload() {
        if (uploadManager == null) {
            uploadManager = newUploadManager();
        }
    }

    /** Qiniu's upload hosts; those of the server that the doctor.server setting names, when it is given. */
    private static UploadManager newUploadManager() {
        String server = System.getProperty("doctor.server");
        if (server == null) {
            return new UploadManager();
        }
        ServiceAddress up = new ServiceAddress(server + "/qiniu/upload");
        return new UploadManager(new Configuration.Builder().zone(new FixedZone(up, up)).build());
    }

    public final AsyncTask<Object, Integer, Object> executeUpload(Object... params) {
        // Before API 11 execute() already runs tasks in parallel; from 11 on it is serial, so the
        // pool executor is chosen to let several uploads run at once.
        if (Build.VERSION.SDK_INT < 11) {
            return execute(params);
        } else {
            return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        // params[0] must be a QiniuBean; anything else throws ClassCastException on the worker
        // thread.
        QiniuBean bean = (QiniuBean) params[0];
        upload(bean);
        return null;
    }

    public void upload(final QiniuBean bean) {
        if (uploadManager == null) {
            uploadManager = newUploadManager();
        }
        String filePath = bean.getFilePath();
        String uploadToken = bean.getUploadToken();
        String key = bean.getKey();
        final QiniuUploadResult callBack = bean.getCallBack();
        File uploadFile = new File(filePath);
        // A missing file reports completion with null key, response and JSON, so callers must
        // treat a null respInfo as failure.
        if (uploadFile == null || !uploadFile.exists()) {
            AsyncRun.runInMain(new Runnable() {
                @Override
                public void run() {
                    if (callBack != null) {
                        callBack.complete(bean, null, null, null);
                    }
                }
            });
            return;
        }
        UploadOptions uploadOptions = new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                if (callBack != null) {
                    updateStatus(bean, percent, callBack);
                }

            }
        }, null);
        long startTime = System.currentTimeMillis();
        // Progress offsets are derived from this length, so it is captured before put() starts
        // reporting.
        uploadFileLength = uploadFile.length();
        uploadLastTimePoint = startTime;
        uploadLastOffset = 0;
        uploadManager.put(uploadFile, key, uploadToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo respInfo, JSONObject jsonData) {
                if (callBack != null) {
                    callBack.complete(bean, key, respInfo, jsonData);
                }
            }
        }, uploadOptions);
    }

    private void updateStatus(final QiniuBean bean, final double percentage, final QiniuUploadResult callBack) {
        long now = System.currentTimeMillis();
        long deltaTime = now - uploadLastTimePoint;
        // Example: a 2,000,000 byte file at percent 0.25 gives offset 500,000.
        long currentOffset = (long) (uploadFileLength * percentage);
        long l = currentOffset - uploadLastOffset;
        // Throttles progress to at most one main-thread callback per 100 ms; updates inside that
        // window are dropped, including possibly the last one before completion.
        if (deltaTime > 100) {
            LogUtil.i("qiniuyun", "updateStatus==percent==" + percentage);
            uploadLastTimePoint = now;
            uploadLastOffset = currentOffset;
            AsyncRun.runInMain(new Runnable() {
                @Override
                public void run() {
                    if (callBack != null) {
                        // The library reports 0..1; callers receive 0..100.
                        callBack.progress(bean, percentage * 100);
                    }
                }
            });
        }
    }

    public String formatSpeed(double deltaSize, double deltaMillis) {
        // Example: 51,200 bytes in 500 ms gives 1000 * 51200 / 500 / 1024 = 100.00 KB/s.
        double speed = (1000.d * deltaSize / deltaMillis / FZ_KB);
        String unit = "KB/s";
        String format = "%.2f " + unit;
        String status = String.format(Locale.getDefault(), format, speed);
        // Switches to MB/s only above 1024 KB/s, truncating before the comparison.
        if ((int) speed > FZ_KB) {
            unit = "MB/s";
            format = "%.2f " + unit;
            speed = speed / FZ_KB;
            status = String.format(Locale.getDefault(), format, speed);

        }
        return status;
    }

    public interface QiniuUploadResult {
        void progress(QiniuBean bean, double percent);

        void complete(QiniuBean bean, String key, ResponseInfo respInfo, JSONObject jsonData);
    }
}
