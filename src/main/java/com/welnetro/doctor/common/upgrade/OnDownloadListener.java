package com.welnetro.doctor.common.upgrade;

/**
 * 下载进度回调（在下载线程里调用）
 */
public interface OnDownloadListener {

    /**
     * @param totalSize    总大小（字节），未知时为 0
     * @param downloadSize 已下载大小（字节）
     * @return false 停止下载
     */
    boolean onDownload(long totalSize, long downloadSize);
}
