/*
 * Resolves the photo folder under the app-specific files directory, preferring external storage
 * and falling back to internal storage, and creates it when absent.
 */
package com.welnetro.doctor.common.utils;

import android.content.Context;
import android.os.Environment;

import com.welnetro.doctor.ECApplication;

import java.io.File;

/**
 * 应用的图片目录（拍照、上传前的临时图片）。
 */
public class FolderUtil {

    /**
     * 图片目录路径，目录不存在时创建。有外部存储时在 Android/data/包名/files/photo，否则在内部存储。
     */
    public static String getImageFolderPath() {
        Context context = ECApplication.getInstance();
        File root = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            root = context.getExternalFilesDir(null);
        }
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir = new File(root, "photo");
        // A creation failure is only logged; callers get the path whether or not the folder
        // exists.
        if (!dir.exists() && !dir.mkdirs()) {
            LogUtil.e("FolderUtil", "can not create " + dir.getAbsolutePath());
        }
        return dir.getAbsolutePath();
    }
}
