/*
 * Renders text as a QR code bitmap with zxing and shows it in an ImageView. displaySRCode checks
 * its input on the caller's thread, encodes on a new background thread, then posts the result back
 * to the activity's UI thread. createQRCode turns zxing's BitMatrix into a black and white ARGB
 * bitmap, or returns null when encoding fails.
 */
package com.welnetro.doctor.common.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码生成与显示（zxing core）。
 */
public class SrCodeUtil {

    private static final String TAG = "SrCodeUtil";

    /**
     * 在后台线程把content生成width×height的二维码，再回到界面线程显示到imageView。
     * content为空、尺寸不合法或生成失败时清空imageView；activity已结束时不再显示。
     */
    public static void displaySRCode(final Activity activity, final String content, final ImageView imageView,
                                     final int width, final int height) {
        if (activity == null || imageView == null) {
            return;
        }
        if (StringUtils.isEmpty(content) || width <= 0 || height <= 0) {
            imageView.setImageBitmap(null);
            return;
        }
        // Each call starts its own thread, so repeated calls for one ImageView can finish in any
        // order, and the last one to finish sets the image.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = createQRCode(content, width, height);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null bitmap from a failed encode is still set, which clears the image;
                        // the isFinishing check only skips the update once the activity is
                        // closing.
                        if (!activity.isFinishing()) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }, TAG).start();
    }

    private static Bitmap createQRCode(String content, int width, int height) {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        // The margin is the quiet zone around the code, measured in modules; 1 keeps the border
        // narrow.
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            // zxing scales the code to fill the requested size, and the returned matrix is larger
            // than requested when that size is too small for the content. The bitmap therefore
            // takes its size from the matrix, not from width and height.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            // Pixels are stored row by row, so pixel (x, y) is at index y * w + x; a 300×300 code
            // needs 90,000 ints.
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                int offset = y * w;
                for (int x = 0; x < w; x++) {
                    pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (WriterException e) {
            LogUtil.e(TAG, "encode failed: " + e.getMessage());
            return null;
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, "encode failed: " + e.getMessage());
            return null;
        }
    }
}
