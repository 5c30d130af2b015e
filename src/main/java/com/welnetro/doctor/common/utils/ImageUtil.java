/*
 * Turns a content Uri for an image into a file Uri. It first asks the provider for the DATA column
 * path and uses that file if it can be read; otherwise it streams the content into a new file in
 * FolderUtil's photo folder. Null, file and other non-content Uris pass through, and every failure
 * falls back to the Uri given.
 */
package com.welnetro.doctor.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片Uri处理。
 */
public class ImageUtil {

    private static final String TAG = "ImageUtil";

    /**
     * 把相册等返回的content://图片Uri转换成本地文件的file://Uri，供网页文件上传使用。
     * 能查到图片的真实路径时直接用该文件，否则把内容复制到图片目录再返回；
     * uri为null时返回null，已是file://的原样返回，复制失败时返回原uri。
     */
    public static Uri getImageUri(Context context, Uri uri) {
        if (uri == null || context == null) {
            return uri;
        }
        String scheme = uri.getScheme();
        // A null scheme or a file scheme is returned unchanged.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri;
        }
        // Any other scheme, such as http, is also returned unchanged.
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return uri;
        }
        String path = queryDataColumn(context, uri);
        if (path != null) {
            File file = new File(path);
            // The reported path may point to a missing or unreadable file, so it is used only
            // after both checks pass.
            if (file.isFile() && file.canRead()) {
                return Uri.fromFile(file);
            }
        }
        // The name is the current time in milliseconds with .jpg, whatever the real image format
        // is.
        File copy = new File(FolderUtil.getImageFolderPath(), System.currentTimeMillis() + ".jpg");
        if (copyToFile(context, uri, copy)) {
            return Uri.fromFile(copy);
        }
        return uri;
    }

    /**
     * Returns the DATA column of the first row, or null when there is no row, no such column or
     * the query throws. The finally block always closes the cursor.
     */
    private static String queryDataColumn(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "query " + uri + " failed: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** Copies what the uri holds into target; on a failure target is deleted and false returned. */
    public static boolean copyToFile(Context context, Uri uri, File target) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // openInputStream can return null, for example if the provider crashed; that counts as
            // a failed copy.
            if (in == null) {
                return false;
            }
            out = new FileOutputStream(target);
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG, "copy " + uri + " failed: " + e.getMessage());
            // Deletes the partial file, so a half-written copy is not left behind.
            target.delete();
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
                // 关闭失败不影响结果
            }
        }
    }
}
