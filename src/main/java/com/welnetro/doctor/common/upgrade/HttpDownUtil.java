/*
 * Downloads the upgrade package over HttpURLConnection on the calling thread. downloadApkFile
 * checks the url and retries on I/O errors. download streams the response into a .tmp file beside
 * UpgradeUtils' package file, reports progress to the listener and checks the length. It then
 * renames the temp file onto the package name. The temp file is deleted whenever that rename has
 * not succeeded, so a partial download never takes the package's name.
 */
package com.welnetro.doctor.common.upgrade;

import android.content.Context;

import com.welnetro.doctor.common.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 安装包下载（阻塞，须在子线程调用）：先写临时文件，下载完整后换成 UpgradeUtils 的安装包文件
 */
public class HttpDownUtil {
    private static final String TAG = "HttpDownUtil";

    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    /**
     * @param url      下载地址
     * @param tryTimes 尝试次数（网络出错时重试）
     * @param listener 进度回调，返回 false 时停止
     * @param size     服务器给出的大小，响应没有长度时用它
     * @return 是否下载完整
     */
    public static boolean downloadApkFile(String url, int tryTimes, Context context,
                                          OnDownloadListener listener, long size) {
        if (url == null || url.length() == 0) {
            return false;
        }
        // A tryTimes of 0 or less still gives one attempt. Only IOException is retried. A false
        // return from download (the listener stopped it, or the old file could not be deleted or
        // the rename failed) ends the loop at once.
        int times = Math.max(1, tryTimes);
        for (int i = 0; i < times; i++) {
            try {
                return download(url, context, listener, size);
            } catch (IOException e) {
                LogUtil.e(TAG, "download failed (" + (i + 1) + "/" + times + "): " + e);
            }
        }
        return false;
    }

    private static boolean download(String url, Context context, OnDownloadListener listener, long size)
            throws IOException {
        File apk = UpgradeUtils.getApkFile(context);
        // Writing under a separate name leaves any existing package file untouched until the
        // download has been read and checked in full.
        File temp = new File(apk.getPath() + ".tmp");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = null;
        OutputStream out = null;
        boolean done = false;
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            int status = conn.getResponseCode();
            // Any status other than 200 becomes an IOException, so downloadApkFile counts it as a
            // failed attempt and tries again.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }
            // getContentLength returns -1 when the length is unknown. A known length is saved, so
            // UpgradeUtils.isCompleteApk later checks the file against it.
            long total = conn.getContentLength();
            if (total > 0) {
                UpgradeUtils.setSoftUpdateApkSize(context, total);
            } else {
                // Without a header length the caller's size is used for progress and for the
                // completeness check. If that size is 0 or less, total becomes 0, the listener
                // sees an unknown size and the check below is skipped.
                total = size > 0 ? size : 0;
            }
            in = conn.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            long downloaded = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                downloaded += n;
                // Stopping here leaves done false, so the finally block closes both streams and
                // deletes the temp file.
                if (listener != null && !listener.onDownload(total, downloaded)) {
                    return false;
                }
            }
            // Closed before the checks so any write error shows up now as an IOException. Nulling
            // it keeps the finally block from closing it again.
            out.close();
            out = null;
            // Example: total 1000 with 900 bytes read throws, which deletes the temp file and lets
            // downloadApkFile try again.
            if (total > 0 && downloaded != total) {
                throw new IOException("incomplete: " + downloaded + "/" + total);
            }
            // The old package is removed first because File.renameTo can fail when the target
            // exists. If it cannot be deleted, the download is reported as failed with no retry.
            if (apk.exists() && !apk.delete()) {
                return false;
            }
            // Only a successful rename sets done, which is what keeps the finally block from
            // deleting the file.
            done = temp.renameTo(apk);
            return done;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (!done) {
                temp.delete();
            }
            conn.disconnect();
        }
    }
}
