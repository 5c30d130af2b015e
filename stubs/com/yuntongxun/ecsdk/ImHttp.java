/*
 * Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): a small working replacement.
 * The SDK's link to the stand-in server: plain JSON over HTTP to the /im/... contexts of the
 * backend named by the app's own setting, System property "doctor.server"
 * (e.g. "http://127.0.0.1:8089/zlyy"; only scheme://host:port of it is used). Internal.
 */
package com.yuntongxun.ecsdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;

final class ImHttp {

    private static final int CONNECT_TIMEOUT = 5000;
    static final int READ_TIMEOUT = 15000;

    private ImHttp() {
    }

    /** scheme://host:port of the doctor.server setting, or null when it is not set or not a URL. */
    static String base() {
        String server = System.getProperty("doctor.server");
        if (server == null || server.trim().length() == 0) {
            return null;
        }
        try {
            URI uri = new URI(server.trim());
            if (uri.getScheme() == null || uri.getHost() == null) {
                return null;
            }
            return uri.getScheme() + "://" + uri.getHost() + (uri.getPort() >= 0 ? ":" + uri.getPort() : "");
        } catch (Exception e) {
            return null;
        }
    }

    static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** POSTs the JSON to path (e.g. "/im/send") and returns the server's JSON answer. */
    static JSONObject post(String path, JSONObject body) throws IOException, JSONException {
        byte[] bytes = body.toString().getBytes("UTF-8");
        HttpURLConnection c = open(server() + path, READ_TIMEOUT);
        try {
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            c.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = c.getOutputStream();
            out.write(bytes);
            out.close();
            return answer(c);
        } finally {
            c.disconnect();
        }
    }

    /** GETs path with its query and returns the server's JSON answer. */
    static JSONObject get(String pathAndQuery, int readTimeout) throws IOException, JSONException {
        HttpURLConnection c = open(server() + pathAndQuery, readTimeout);
        try {
            return answer(c);
        } finally {
            c.disconnect();
        }
    }

    /** Uploads a file (POST /im/upload?name=...) and returns the URL the server keeps it at. */
    static String upload(File file, String name) throws IOException, JSONException {
        HttpURLConnection c = open(server() + "/im/upload?name=" + encode(name), READ_TIMEOUT);
        try {
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/octet-stream");
            c.setFixedLengthStreamingMode(file.length());
            OutputStream out = c.getOutputStream();
            InputStream in = new FileInputStream(file);
            try {
                copy(in, out);
            } finally {
                in.close();
            }
            out.close();
            JSONObject answer = answer(c);
            int code = answer.optInt("errorCode", ECError.BAD_ANSWER);
            String url = answer.optString("url");
            if (code != ECError.SUCCESS || url.length() == 0) {
                throw new IOException("upload refused: " + answer);
            }
            return url;
        } finally {
            c.disconnect();
        }
    }

    /** Downloads url into target (through a temporary file beside it); returns the byte count. */
    static long download(String url, File target) throws IOException {
        HttpURLConnection c = open(url, READ_TIMEOUT);
        try {
            int status = c.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            File dir = target.getAbsoluteFile().getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            File part = new File(target.getAbsolutePath() + ".part");
            InputStream in = c.getInputStream();
            OutputStream out = new FileOutputStream(part);
            long n;
            try {
                n = copy(in, out);
            } finally {
                out.close();
                in.close();
            }
            if (target.exists() && !target.delete() || !part.renameTo(target)) {
                part.delete();
                throw new IOException("cannot write " + target);
            }
            return n;
        } finally {
            c.disconnect();
        }
    }

    private static String server() throws IOException {
        String base = base();
        if (base == null) {
            throw new IOException("no IM server: System property doctor.server is not set");
        }
        return base;
    }

    private static HttpURLConnection open(String url, int readTimeout) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(CONNECT_TIMEOUT);
        c.setReadTimeout(readTimeout);
        c.setUseCaches(false);
        return c;
    }

    private static JSONObject answer(HttpURLConnection c) throws IOException, JSONException {
        int status = c.getResponseCode();
        InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
        if (in == null) {
            throw new IOException("HTTP " + status + " with no body");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            copy(in, bytes);
        } finally {
            in.close();
        }
        return new JSONObject(new String(bytes.toByteArray(), "UTF-8"));
    }

    private static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            total += n;
        }
        return total;
    }
}
