/*
 * Fixes the chat attachment directories once, when the class loads, under a root chosen by
 * getRootDir. The getters call ensureDir before returning, so a directory is created on first
 * need. The class also deletes lists of files and extracts file names.
 */
package com.welnetro.doctor.common.utils;

import android.content.Context;
import android.os.Environment;

import com.welnetro.doctor.ECApplication;

import java.io.File;
import java.util.List;

/**
 * 聊天附件的本地目录：图片、语音、文件分别存放在应用专属存储下的 image、voice、file 目录。
 * 有外部存储时用 Android/data/包名/files，否则用内部存储的 files 目录。
 */
public class FileAccessor {

    private static final String TAG = "FileAccessor";

    /** 聊天图片目录 */
    public static final String IMESSAGE_IMAGE = getRootDir() + "/image";
    private static final String IMESSAGE_VOICE = getRootDir() + "/voice";
    private static final String IMESSAGE_FILE = getRootDir() + "/file";

    /**
     * Falls back to internal files when external storage is not mounted or getExternalFilesDir
     * returns null. Without an Application instance, it uses a folder under the shared external
     * storage root.
     */
    private static String getRootDir() {
        Context context = ECApplication.getInstance();
        File dir = null;
        if (context != null) {
            if (isMounted()) {
                dir = context.getExternalFilesDir(null);
            }
            if (dir == null) {
                dir = context.getFilesDir();
            }
        } else {
            dir = new File(Environment.getExternalStorageDirectory(), "tumour");
        }
        return dir.getAbsolutePath();
    }

    private static boolean isMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Returns null only when the path does not exist and mkdirs fails.
     */
    private static File ensureDir(String path) {
        File dir = new File(path);
        if (!dir.exists() && !dir.mkdirs()) {
            LogUtil.e(TAG, "can not create " + path);
            return null;
        }
        return dir;
    }

    /**
     * 创建各附件目录。
     */
    public static void initFileAccess() {
        // Results are ignored here; a failure is only logged.
        ensureDir(IMESSAGE_IMAGE);
        ensureDir(IMESSAGE_VOICE);
        ensureDir(IMESSAGE_FILE);
    }

    /**
     * 外部存储是否可用；不可用时提示用户。
     */
    public static boolean isExistExternalStore() {
        if (isMounted()) {
            return true;
        }
        ToastUtil.showMessage("存储卡不可用");
        return false;
    }

    /**
     * 图片目录路径。
     */
    public static String getImagePathName() {
        // The path is returned even if creation failed, whereas getVoicePathName returns null in
        // that case.
        ensureDir(IMESSAGE_IMAGE);
        return IMESSAGE_IMAGE;
    }

    /**
     * 语音目录；无法创建时返回null。
     */
    public static File getVoicePathName() {
        return ensureDir(IMESSAGE_VOICE);
    }

    /**
     * 文件目录路径。
     */
    public static String getFilePathName() {
        ensureDir(IMESSAGE_FILE);
        return IMESSAGE_FILE;
    }

    /**
     * 拍照保存的目标文件（图片目录下以当前时间命名的jpg）；目录无法创建时返回null。
     */
    public static File getTackPicFilePath() {
        File dir = ensureDir(IMESSAGE_IMAGE);
        if (dir == null) {
            return null;
        }
        // The name uses the millisecond clock, so two calls in the same millisecond give the same
        // file.
        return new File(dir, "tack_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * 从地址或路径中取文件名，例如 http://host/a/b.amr?x=1 → b.amr。
     */
    public static String getFileName(String pathName) {
        return DemoUtils.getFilename(pathName);
    }

    /**
     * 删除列表中的文件，不存在的忽略。
     */
    public static void delFiles(List<String> paths) {
        if (paths == null) {
            return;
        }
        for (String path : paths) {
            // Null and empty entries are skipped.
            if (StringUtils.isEmpty(path)) {
                continue;
            }
            File file = new File(path);
            // isFile turns missing paths and directories into no-ops; a failed delete is only
            // logged and the loop goes on.
            if (file.isFile() && !file.delete()) {
                LogUtil.e(TAG, "can not delete " + path);
            }
        }
    }
}
