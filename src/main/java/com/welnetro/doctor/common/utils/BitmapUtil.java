/*
 * Two stateless bitmap helpers. compressImage re-encodes as JPEG at falling quality until the
 * bytes fit the limit, then decodes the result. big returns an enlarged copy. Both return null for
 * null input.
 */
package com.welnetro.doctor.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;

/**
 * 位图处理。
 */
public class BitmapUtil {

    /** 压缩后的目标大小上限 */
    private static final int MAX_KB = 100;
    /** 放大倍数 */
    private static final float BIG_SCALE = 1.5f;

    /**
     * 按JPEG质量逐步压缩，直到不超过100KB（质量最低降到10），返回压缩后重新解码的位图。
     */
    public static Bitmap compressImage(Bitmap image) {
        if (image == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Example: a 300 KB encode at quality 100 steps down by 10 until size/1024 is at most 100.
        // The integer division lets anything under 101 KB pass. At quality 10 the loop stops
        // whatever the size.
        while (baos.size() / 1024 > MAX_KB && quality > 10) {
            baos.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        byte[] data = baos.toByteArray();
        Bitmap result = BitmapFactory.decodeByteArray(data, 0, data.length);
        // If decoding fails, the original bitmap is returned uncompressed, so a non-null input
        // always gives a non-null result.
        return result != null ? result : image;
    }

    /**
     * 等比放大1.5倍（如裁剪返回的小图用于显示）。
     */
    public static Bitmap big(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(BIG_SCALE, BIG_SCALE);
        // filter true smooths the scaled pixels. A 200x100 bitmap becomes 300x150, as a new Bitmap
        // alongside the original.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
