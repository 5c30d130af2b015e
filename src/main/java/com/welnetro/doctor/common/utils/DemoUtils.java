/*
 * Stateless helpers used around chat messages. calculateVoiceTime estimates an AMR recording's
 * length from its byte count. The filename helpers cut paths, urls and userData strings down to a
 * file name, and md5 gives a lowercase hex digest. resolvePhotoFromIntent turns a picker or camera
 * result into a readable path, copying into a given folder under an md5-based name when no such
 * path exists. The rest save a bitmap to the gallery with a toast, join lists and size drawables.
 */
package com.welnetro.doctor.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.List;

/**
 * 聊天模块用到的杂项工具：语音时长、图片尺寸、文件名、MD5、选图结果、保存到相册等。
 */
public class DemoUtils {

    private static final String TAG = "DemoUtils";

    /** AMR文件头 "#!AMR\n" 的长度 */
    private static final int AMR_HEADER_LENGTH = 6;
    /** AMR-NB 12.2kbps：每20毫秒一帧32字节，即每秒1600字节 */
    private static final int AMR_BYTES_PER_SECOND = 1600;

    /**
     * 按AMR录音文件的大小估算时长（秒）。文件不存在返回0。
     */
    public static int calculateVoiceTime(String path) {
        if (StringUtils.isEmpty(path)) {
            return 0;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return 0;
        }
        // A directory or a missing path also gives 0, since isFile is false for both.
        return calculateVoiceTime(file.length());
    }

    /**
     * 按AMR录音的字节数估算时长（秒），不足1秒为0，其余四舍五入。
     */
    public static int calculateVoiceTime(long length) {
        // Example: 16006 bytes leaves 16000 audio bytes, which is 10 seconds. Anything under 1606
        // bytes gives 0.
        long audio = length - AMR_HEADER_LENGTH;
        if (audio < AMR_BYTES_PER_SECOND) {
            return 0;
        }
        // Adding half a second's bytes before dividing rounds to the nearest second. For example,
        // 2400 audio bytes (1.5 s) gives (2400 + 800) / 1600 = 2.
        return (int) ((audio + AMR_BYTES_PER_SECOND / 2) / AMR_BYTES_PER_SECOND);
    }

    /**
     * 只读取图片尺寸（outWidth/outHeight），不解码像素；文件不存在时尺寸为-1。
     */
    public static BitmapFactory.Options getBitmapOptions(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds, decodeFile returns no bitmap and only fills outWidth, outHeight
        // and outMimeType, so large images cost no pixel memory here.
        options.inJustDecodeBounds = true;
        if (path != null) {
            BitmapFactory.decodeFile(path, options);
        }
        return options;
    }

    /**
     * 扩展名（不含点），例如 a/b.JPG → "JPG"；没有扩展名返回空串。
     */
    public static String getExtensionName(String fileName) {
        String name = getFilename(fileName);
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        // A name with no dot, or ending in a dot, has no extension. A leading-dot name such as
        // .nomedia gives nomedia.
        if (dot < 0 || dot == name.length() - 1) {
            return "";
        }
        return name.substring(dot + 1);
    }

    /**
     * 路径或地址中的文件名（含扩展名），例如 http://host/a/b.amr?x=1 → b.amr。
     */
    public static String getFilename(String pathName) {
        if (pathName == null) {
            return null;
        }
        String name = pathName;
        // The query is cut before the last slash is searched, so a slash inside the query is not
        // taken as part of the path. A fragment after # is kept in the name.
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        int slash = name.lastIndexOf('/');
        if (slash >= 0) {
            name = name.substring(slash + 1);
        }
        return name;
    }

    /**
     * 从消息的userData中取文件名：JSON的"fileName"字段，或 "fileName=xxx"、"fileName://xxx" 形式的一项
     * （以逗号或&分隔）。取不到返回null。
     */
    public static String getFileNameFormUserdata(String userData) {
        if (StringUtils.isEmpty(userData)) {
            return null;
        }
        String data = userData.trim();
        // JSON is tried first. A JSON object without fileName, or text that only starts like JSON,
        // falls through to the key search on the same trimmed text.
        if (data.startsWith("{")) {
            try {
                String name = new JSONObject(data).optString("fileName", null);
                if (!StringUtils.isEmpty(name)) {
                    return name;
                }
            } catch (Exception e) {
                // 不是JSON，按键值形式继续查找
            }
        }
        String[] keys = {"fileName://", "fileName="};
        for (String key : keys) {
            int index = data.indexOf(key);
            if (index < 0) {
                continue;
            }
            String value = data.substring(index + key.length());
            int end = value.length();
            // Example: "a=1,fileName=b.amr&c=2" gives b.amr, cut at whichever of comma or
            // ampersand comes first.
            int comma = value.indexOf(',');
            int amp = value.indexOf('&');
            if (comma >= 0) {
                end = Math.min(end, comma);
            }
            if (amp >= 0) {
                end = Math.min(end, amp);
            }
            value = value.substring(0, end).trim();
            if (value.length() > 0) {
                return value;
            }
        }
        return null;
    }

    /**
     * 字符串的MD5（32位小写十六进制）；null按空串计算。
     */
    public static String md5(String str) {
        if (str == null) {
            str = "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Masking turns a negative byte into 0 to 255. The padding keeps every byte at two
                // hex digits, so 0x0a becomes "0a" and the result is always 32 characters.
                int v = b & 0xff;
                if (v < 0x10) {
                    sb.append('0');
                }
                sb.append(Integer.toHexString(v));
            }
            return sb.toString();
        } catch (Exception e) {
            // MD5与UTF-8在所有平台上都可用
            throw new IllegalStateException(e);
        }
    }

    /**
     * 从选图（或拍照返回缩略图）的结果中得到本地图片路径。
     * 能查到真实路径的直接返回；否则把图片内容（或返回的缩略图）保存到dir目录后返回新文件路径。
     * 没有结果时返回null。
     */
    public static String resolvePhotoFromIntent(Context context, Intent data, String dir) {
        if (context == null || data == null) {
            return null;
        }
        Uri uri = data.getData();
        // Without a data Uri, only a bitmap in the "data" extra can be used. It is saved as JPEG
        // into dir. Null is returned when there is no bitmap or no dir, or when the save fails.
        if (uri == null) {
            Bundle extras = data.getExtras();
            Object bitmap = extras == null ? null : extras.get("data");
            if (bitmap instanceof Bitmap) {
                File file = newImageFile(dir);
                if (file != null && saveBitmap((Bitmap) bitmap, file)) {
                    return file.getAbsolutePath();
                }
            }
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            // The DATA column can be missing or empty for some providers, and the query may throw.
            // Either way path stays null and the copy below is used.
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0) {
                    path = cursor.getString(index);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "query " + uri + " failed: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // A recorded path the app cannot read is not returned; the content is copied through the
        // Uri instead.
        if (path != null && new File(path).canRead()) {
            return path;
        }
        File file = newImageFile(dir);
        // ImageUtil.copyToFile reads the content through the Uri. If it returns false, or dir is
        // null or cannot be created, the method returns null.
        if (file != null && ImageUtil.copyToFile(context, uri, file)) {
            return file.getAbsolutePath();
        }
        return null;
    }

    private static File newImageFile(String dir) {
        if (dir == null) {
            return null;
        }
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            LogUtil.e(TAG, "can not create " + dir);
            return null;
        }
        // Named by the md5 of the current time in milliseconds, which gives a 32-character hex
        // name with a .jpg extension.
        return new File(folder, md5(String.valueOf(System.currentTimeMillis())) + ".jpg");
    }

    private static boolean saveBitmap(Bitmap bitmap, File file) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 90 JPEG. compress returns false when the bitmap cannot be written, and the
            // stream is closed in every case.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            LogUtil.e(TAG, "save bitmap failed: " + e.getMessage());
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Exceptions from close are swallowed because the result of the write has already been
     * decided.
     */
    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
                // 关闭失败不影响结果
            }
        }
    }

    /**
     * 把图片保存到系统相册，并提示结果。
     */
    public static void saveImageToSysAlbum(Context context, Bitmap bitmap) {
        if (context == null || bitmap == null) {
            ToastUtil.showMessage("图片保存失败");
            return;
        }
        // Title and description share this time-based string. insertImage returns the new entry's
        // content Uri as text, or null when the insert fails, and that choice decides which toast
        // is shown.
        String title = "IMG_" + System.currentTimeMillis();
        String url = null;
        try {
            url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, title);
        } catch (Exception e) {
            LogUtil.e(TAG, "insertImage failed: " + e.getMessage());
        }
        if (url != null) {
            ToastUtil.showMessage("图片已保存到系统相册");
        } else {
            ToastUtil.showMessage("图片保存失败");
        }
    }

    /**
     * 用分隔符把列表连接成字符串，null元素跳过；列表为空返回空串。
     */
    public static String listToString(List<String> list, String separator) {
        // Null items are skipped without adding a separator, so ["a", null, "b"] with "," gives
        // "a,b".
        if (list == null || list.isEmpty()) {
            return "";
        }
        // A null separator joins the items directly.
        if (separator == null) {
            separator = "";
        }
        StringBuilder sb = new StringBuilder();
        for (String item : list) {
            if (item == null) {
                continue;
            }
            // Checking the builder length rather than the index keeps a leading separator out when
            // the first items are null. An empty string item also leaves the length at 0, so ["",
            // "b"] gives "b" with no separator.
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(item);
        }
        return sb.toString();
    }

    /**
     * 取drawable资源并按原始尺寸设置边界，可直接用于setCompoundDrawables。
     */
    @SuppressWarnings("deprecation")
    public static Drawable getDrawables(Context context, int resId) {
        // getDrawable(int) resolves the resource without a theme. setCompoundDrawables draws
        // nothing for a drawable without bounds, so the bounds are set to its intrinsic size.
        Drawable drawable = context.getResources().getDrawable(resId);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }
}
