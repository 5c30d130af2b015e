/*
 * Uploads a local image to the app's upload endpoint and returns the server's saved path.
 * uploadImage first asks compressFile for a downsampled JPEG copy, then passes that copy (or the
 * original when no copy was made) to uploadFile, then deletes the copy. uploadFile builds a
 * hand-written multipart POST, reads the reply, Des3-decodes it and pulls savePath out of the
 * JSON. Socket and end-of-stream errors restart the whole request with a higher attempt count.
 * Every member is static and no mutable state is shared between calls.
 */
package com.welnetro.doctor.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.welnetro.doctor.common.http.APIService;
import com.welnetro.doctor.common.http.Des3;
import com.welnetro.doctor.ui.user.UserManager;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;

import org.json.JSONObject;

public class UploadUtils {
    private static final String TAG = "UploadUtils";
    /**
     * Total attempts per upload, counting the first: uploadFile retries while uploadNum + 1 is
     * below this, so attempts run with uploadNum 0 through 4.
     */
    private static final int UPLOAD_NUM = 5;

    /**
     * Same as the three-argument form with a null type, which selects uploadJpgDoc or uploadJpg in
     * uploadFile.
     */
    public static String uploadImage(String path, boolean isauthenticationServer) {
        return uploadImage(path, isauthenticationServer, null);
    }

    /**
     * Returns the savePath from the reply on success, otherwise null or an empty string. The
     * 600x600 bounds only set the sample factor. compressFile returns an empty path when the file
     * cannot be decoded, and then the original file is sent unchanged.
     */
    public static String uploadImage(String path, boolean isauthenticationServer, String type) {
        String result; // savePath
        String temp_path = compressFile(path, 600, 600);
        if (!TextUtils.isEmpty(temp_path) && new File(temp_path).exists()) {
            LogUtil.d(TAG, "upload temp file:" + getShortStr(temp_path, "/"));
            result = uploadFile(temp_path, isauthenticationServer, type);
            // The temporary copy is removed whether the upload succeeded or not, so a later call
            // starts again from the source file.
            File tempFile = new File(temp_path);
            tempFile.delete();
        } else {
            LogUtil.d(TAG, "upload original file:" + getShortStr(temp_path, "/"));
            result = uploadFile(path, isauthenticationServer, type);
        }

        if (!TextUtils.isEmpty(result)) {
            LogUtil.d(TAG, "upload success url:" + getShortStr(result, "/"));
        } else {
            LogUtil.d(TAG, "upload fail empty url");
        }
        return result;
    }

    /**
     * Keeps the text from the last anchor on, anchor included, so logs show only the file name:
     * "/sdcard/img/a.jpg" with "/" gives "/a.jpg". Text without the anchor comes back whole.
     */
    private static String getShortStr(String s, String anchor) {
        if (s.contains(anchor)) {
            int pos = s.lastIndexOf(anchor);
            s = s.substring(pos, s.length());
        }
        return s;
    }

    private static String uploadFile(String path, boolean isauthenticationServer, String type) {
        return uploadFile(path, isauthenticationServer, type, 0);
    }

    /**
     * uploadNum counts earlier attempts. Returns savePath on success, null when the reply is not a
     * success or the retries run out, and an empty string for any other exception.
     */
    private static String uploadFile(String path, boolean isauthenticationServer, String type, int uploadNum) {
        final String newLine = "\r\n";
        final String boundaryPrefix = "--";
        String result = null; // savePath
        // 第一步：获取bitmapOptions， 和⼤⼩widthx height
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decode: fills outWidth and outHeight without loading pixels, giving the
        // imgSize field such as "1200x900".
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        String size = options.outWidth + "x" + options.outHeight;

        options.inJustDecodeBounds = false;
        HttpURLConnection connection = null;
        String BOUNDARY = "---------------------------265001916915724";//boundary就是request头和上传⽂件内容的分隔符
        String urlServer = "";
        // The authentication flag with no type uses uploadJpgDoc; with a type it uses
        // uploadJpgDocSav and adds the type as pathType; otherwise uploadJpg is used. All three
        // carry the saved user id.
        if (isauthenticationServer) {
            //如果是认证图片
            if (TextUtils.isEmpty(type)) {
                urlServer = APIService.HOST + "/upload.spj?method=uploadJpgDoc" + "&userId=" + UserManager.getInstance().getSaveID();
            } else {
                urlServer = APIService.HOST + "/upload.spj?method=uploadJpgDocSav" + "&userId=" + UserManager.getInstance().getSaveID() + "&pathType=" + type;
            }

        } else {
            urlServer = APIService.HOST + "/upload.spj?method=uploadJpg&userId=" + UserManager.getInstance().getSaveID();
        }
        LogUtil.d(TAG, "urlServer = " + urlServer);
        // 要上传的文件
        String pathOfPicture = path;
        int maxBufferSize = 1024;
        DataOutputStream ds = null;
        FileInputStream fStream = null;
        try {
            URL url = new URL(urlServer);
            connection = (HttpURLConnection) url.openConnection();
            // 设置超时时间
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(30000);
            connection.setDoInput(true);
            //允许输入输出流
            connection.setDoOutput(true);
            connection.setUseCaches(true);
            // A chunk length of 0 lets HttpURLConnection pick its default chunk size, so the body
            // is streamed without knowing its total length first.
            connection.setChunkedStreamingMode(0);
            //post请求
            connection.setRequestMethod("POST");
            connection.setRequestProperty("connection", "close");
            connection.setRequestProperty("Content-Type", "text/plain");
            // 把body转换成Json 格式字符串

            JSONObject params = new JSONObject();
            JSONObject bodyJson = new JSONObject();
            bodyJson.put("userId", UserManager.getInstance().getSaveID());
            params.put("body", bodyJson);

            // Replaces the text/plain value set above, so the server sees the multipart type with
            // this boundary.
            connection.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary=" + BOUNDARY);


            //获取文件输出流
            ds = new DataOutputStream(connection.getOutputStream());
            // 取得文件数据
            fStream = new FileInputStream(pathOfPicture);
            LogUtil.d(TAG, "开始上传images");
            //上传imgSize参数
            StringBuilder sb = new StringBuilder();
            sb.append(boundaryPrefix);
            sb.append(BOUNDARY);
            sb.append(newLine);
            sb.append(" Content-Disposition: form-data; name=\"imgSize\"");
            sb.append(newLine);
            sb.append(newLine);

            // Body order: a "body=" JSON prefix, the imgSize part holding the bounds string, the
            // uploadPicture part with the file bytes, then the closing boundary with trailing
            // dashes.
            ds.writeBytes("body=" + params.toString());
            ds.writeBytes(sb.toString());
            ds.writeBytes(size);
            ds.writeBytes(newLine);

            //uploadPicture图片文件字段名
            sb.setLength(0);
            sb.append(boundaryPrefix);
            sb.append(BOUNDARY);
            sb.append(newLine);
            sb.append(" Content-Disposition: form-data; name=\"uploadPicture\";");
            sb.append(" filename=\"" + path + "\";");
            sb.append(" Content-Type: image/jpeg ");
            sb.append(newLine);
            sb.append(newLine);
            ds.writeBytes(sb.toString());

            // Reads at most 1024 bytes per pass. The loop ends when read returns 0 or -1, so an
            // empty file writes no data bytes but still sends the closing boundary.
            int bytesAvailable = fStream.available();
            int size_all = Math.min(bytesAvailable, maxBufferSize);
            byte[] buffer = new byte[size_all];
            long total = new File(pathOfPicture).length();
            long transed = 0;
            int bytesRead;
            bytesRead = fStream.read(buffer, 0, size_all);
            if (bytesRead > 0) {
                while (bytesRead > 0) {
                    ds.write(buffer, 0, bytesRead);
                    transed += size_all;
                    bytesAvailable = fStream.available();
                    size_all = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fStream.read(buffer, 0, size_all);
                    notifyProgress(path, (int) ((transed / (float) total)));
                }
            }
            ds.writeBytes(newLine);
            ds.writeBytes(newLine);

            //结束请求
            ds.writeBytes(boundaryPrefix + BOUNDARY + boundaryPrefix);

            LogUtil.d(TAG, "上传图片的字节数：" + ds.size() / 1024 + "kb");
            // 读取响应
            String line;
            // The reply is read line by line, with each line ended by a newline, then passed whole
            // to Des3.decode before JSON parsing. A decode or parse failure lands in the generic
            // catch and yields an empty string.
            InputStream is = connection.getInputStream();
            InputStreamReader isr = new InputStreamReader(is, "utf-8");
            BufferedReader br = new BufferedReader(isr);
            StringBuffer buffer1 = new StringBuffer();
            while ((line = br.readLine()) != null) {
                buffer1.append(line + "\n");
            }
            String rst = buffer1.toString();
            rst = Des3.decode(rst);
            LogUtil.d(TAG, "upload response " + rst);
            JSONObject rsp = new JSONObject(rst);
            String resultCode = rsp.optString("result");
            // A savePath is taken only when the outer result is 0, 000 or 4008 and the inner body
            // result is 000 or success. Codes 1002, 2000 and 102 show a toast and any other code
            // stays silent; all of these leave result null.
            if ("0".equals(resultCode) || "000".equals(resultCode) || "4008".equals(resultCode)) {
                JSONObject body = rsp.optJSONObject("body");
                if (body != null) {
                    if ("000".equals(body.optString("result")) || "success".equals(body.optString("result"))) {
                        result = body.optString("savePath");
                    }
                }
            } else if ("1002".equals(resultCode)) {
                ToastUtil.showMessage("图片上传失败，客户端参数错误或不完整，错误码" + resultCode);
            } else if ("2000".equals(resultCode)) {
                ToastUtil.showMessage("图片上传失败，用户不存在，错误码" + resultCode);
            } else if ("102".equals(resultCode)) {
                ToastUtil.showMessage("图片上传失败，更新数据失败，错误码" + resultCode);
            }
            if (ds != null) {
                ds.flush();
            }
            connection.disconnect();
            closeSilently(ds);
            closeSilently(fStream);
        } catch (SocketException postE) {
            postE.printStackTrace();
            connection.disconnect();
            closeSilently(ds);
            closeSilently(fStream);
            if (uploadNum + 1 < UPLOAD_NUM) {
                result = uploadFile(path, isauthenticationServer, type, uploadNum + 1);
            }
        } catch (EOFException eofE) {
            eofE.printStackTrace();
            connection.disconnect();
            closeSilently(ds);
            closeSilently(fStream);
            if (uploadNum + 1 < UPLOAD_NUM) {
                result = uploadFile(path, isauthenticationServer, type, uploadNum + 1);
            }
        } catch (Exception postE) {
            postE.printStackTrace();
            LogUtil.d(TAG, "upload fail");
            result = "";
        }
        return result;
    }

    /**
     * Only logs the path and the value; nothing else receives progress.
     */
    private static void notifyProgress(String uri, int progress) {
        LogUtil.d(TAG, String.format("%s - %d", uri, progress));
    }

    /**
     * 压缩图片
     *
     * @param path     源文件路径
     * @param minheigh 最小高
     * @param minwidth 最小宽
     * @return 压缩后的临时文件路径
     */
    private static String compressFile(String path, int minheigh, int minwidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Integer division picks the larger whole-number ratio. A 2400x1800 image against 600x600
        // gives max(3, 4) = 4, so the decode samples every fourth pixel in each direction. Images
        // under 600 on both sides give 0, which the decoder treats as full size.
        double ratio = Math.max(options.outHeight / minheigh, options.outWidth / minwidth);
        options.inSampleSize = (int) Math.floor(ratio);
        options.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeFile(path, options);
        // Null means the file could not be decoded; the empty path tells uploadImage to send the
        // original.
        if (bmp == null) {
            return "";
        }

        // The copy is written next to the source under a fixed suffix. An existing copy is deleted
        // first, and the output stream creates the file again.
        String temp_path = path + "_upload_temp";
        File tempFile = new File(temp_path);

        OutputStream os = null;
        try {
            if (tempFile.exists()) {
                tempFile.delete();
            } else {
                tempFile.createNewFile();
            }
            os = new FileOutputStream(tempFile);
            // The bitmap is not null here; a failed decode returned an empty path above.
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, os);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeSilently(os);
        }

        // The path is returned even if writing failed, since I/O errors are only printed.
        // uploadImage checks that the file exists before using it.
        return temp_path;
    }

    /**
     * Null is ignored and any close error is swallowed, so callers can use it in cleanup without a
     * try block of their own.
     */
    public static void closeSilently(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (Exception e) {

        }
    }
}
