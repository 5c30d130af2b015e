/*
 * Handles app updates from a download URL in two ways. start and forceStart only ask the user,
 * then hand the URL to whatever app handles ACTION_VIEW. forceStart cannot be dismissed, and
 * either of its buttons finishes the calling activity. The in-app path goes through checkExist,
 * then checkBeforeDownload, then download. download streams the file on a background thread into
 * the external cache directory and reports progress in a shared ProgressDialog via runOnUiThread.
 * It then moves the finished file to the tumour folder on external storage and offers installApk.
 * The context must be an Activity, and a FragmentActivity for forceStart, because the code casts
 * it to post UI work and to finish it.
 */
package com.welnetro.doctor.ui.me.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.welnetro.doctor.common.utils.DemoUtils;
import com.welnetro.doctor.common.utils.NetUtil;
import com.welnetro.doctor.ui.registered.choose.photo.util.PublicWay;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("deprecation")
public class DownloadApk {
    private static final String WAIT_DOWNLOAD = "等待下载中，请稍后...";
    private static final String NOTIFICATION_TITLE = "医瘤助手更新";
    private static final String DOWNLOADED = "已下载 : ";
    private static final String DOWNLOADING = "正在下载";
    private static final String INSTALL = "下载完成，点击安装";

    // 缓存目录
    private String cacheDir;
    // SDCard目标目录
    private String targetDir;

    private Context context;
    private String url;
    private String filename;
    private String version;
    private String releaseNote;
    private long size;

    /**
     * The progress dialog's dismiss listener sets isStop on the UI thread, and the download thread
     * reads it after every chunk. success is written only by the download thread.
     */
    private boolean isStop = false;
    private boolean success = false;

    /**
     * Both values are milliseconds and go straight to HttpURLConnection: 20 s to connect, and 10 s
     * with no data while reading.
     */
    public static final int CONN_TIMEOUT_PERIOD = 20000; // 连接超时时长20秒
    public static final int READ_TIMEOUT_PERIOD = 10000;

    /**
     * Because the dialog is static, it is shared by all instances. Each initNotification replaces
     * it, and every UI callback updates the latest one.
     */
    private static ProgressDialog progressDialog;
    private static String TAG = "DownloadApk";


    public DownloadApk(Context context, String url, String version, String releaseNote) {
        this.context = context;
        this.url = url;
        this.version = version;
        this.releaseNote = releaseNote;
        // Both directories end with a separator, so a file name can be appended by plain
        // concatenation, as in targetDir + filename.
        cacheDir = context.getExternalCacheDir().toString() + File.separator;
        targetDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "tumour" + File.separator;

        // For example, a URL ending in /app-release?token=abc gives app-release.apk, while a URL
        // without ?token= is named after its md5.
        filename = getFileNameFromURL(url) + ".apk";
    }

    public void start() {
        String ask_download = String.format("是否下载新版本");

        new AlertDialog.Builder(context).setTitle("下载更新").setMessage(ask_download)
                .setIcon(android.R.drawable.ic_dialog_info).setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Nothing is downloaded by this class here; the URL is opened by whichever app
                // handles ACTION_VIEW for it.
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(it);
            }
        }).setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).show();
    }

    public void forceStart() {
        String ask_download = String.format("老版本已无法使用，点击确定下载最新版本");
        // setCancelable(false) blocks the back button and outside taps, so the user must pick a
        // button, and both buttons end by finishing the context activity.
        new AlertDialog.Builder(context).setTitle("下载更新").setCancelable(false).setMessage(ask_download)
                .setIcon(android.R.drawable.ic_dialog_info).setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(it);

                ((FragmentActivity) context).finish();
            }

        }).setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancel first finishes every activity in PublicWay.activityList that is not
                // already finishing, then the context activity itself.
                if (!PublicWay.activityList.isEmpty()) {
                    for (Activity activity : PublicWay.activityList) {
                        if (!activity.isFinishing()) {
                            activity.finish();
                        }
                    }
                }
                if (context != null && !((FragmentActivity) context).isFinishing()) {
                    ((FragmentActivity) context).finish();
                }
            }
        }).show();
    }

    private void initNotification() {
        progressDialog = new ProgressDialog(context);
        // Max 100 matches the percentage computed in setNotificationDownloading.
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Any dismissal, whether from the cancel button, clearNotification or the completion step,
        // sets isStop. The download thread sees it after its next read and returns without marking
        // success.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isStop = true;
            }
        });
        progressDialog.show();
    }

    private void checkExist() {

        // Without a file name the update stops here with a failure toast.
        if (TextUtils.isEmpty(filename)) {
            Toast.makeText(context, "更新失败", Toast.LENGTH_LONG).show();
        } else {
            File file = new File(targetDir + filename);

            String ask_download = String.format("是否下载版本：%s", version);
            // If a file with this name is already in the target folder, OK installs it directly
            // without downloading again. Otherwise OK passes through checkBeforeDownload first.
            if (file.exists()) {
                new AlertDialog.Builder(context).setTitle("下载更新").setMessage(ask_download).setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                installApk(filename);
                            }
                        }).setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).show();
            } else {
                new AlertDialog.Builder(context).setTitle("下载更新").setMessage(ask_download).setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The download starts here only on Wi-Fi. On mobile data,
                                // checkBeforeDownload starts it from its own dialog and returns
                                // false, so it is not started twice.
                                if (checkBeforeDownload()) {
                                    download();
                                }
                                dialog.cancel();
                            }
                        }).setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).show();
            }
        }
    }

    private boolean checkBeforeDownload() {
        if (!NetUtil.getInstance().isNetConnected()) {
            Toast.makeText(context, "没有检查到网络连接", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!NetUtil.getInstance().isWifi()) {

            // On mobile data the user can open Wi-Fi settings, or press OK to download anyway.
            new AlertDialog.Builder(context).setTitle("下载更新").setMessage("您当前没有连接wifi哦").setIcon(android.R.drawable.ic_dialog_info)
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            // Opens the system Settings app's Wi-Fi screen through an explicit
                            // component name.
                            intent.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
                            context.startActivity(intent);
                        }
                    }).setNegativeButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    download();
                }
            }).show();
            return false;
        } else {
            return true;
        }
    }

    private void download() {
        // The dialog must exist before setNotificationWait and the thread's progress callbacks
        // run, because they all use the static progressDialog.
        initNotification();
        setNotificationWait();
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;

                try {
                    // 连接，获取到输入流
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("User-Agent", "Android");

                    conn.setRequestProperty("Charset", "UTF-8");
                    conn.setRequestProperty("Connection", "Keep-Alive");
                    conn.setConnectTimeout(CONN_TIMEOUT_PERIOD);
                    conn.setReadTimeout(READ_TIMEOUT_PERIOD);
                    conn.connect();

                    InputStream is = conn.getInputStream();
                    // The total comes from the Content-Length header and is used only for the
                    // progress display.
                    size = conn.getContentLength();
                    BufferedInputStream bis = new BufferedInputStream(is);
                    FileOutputStream out = null;

                    if (bis != null) {
                        // The file is written to the cache directory and moved only after a
                        // complete read, so a stopped or failed download leaves its partial file
                        // only in the cache.
                        File file = new File(cacheDir + filename);
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        file.createNewFile();
                        out = new FileOutputStream(file);
                        byte[] buf = new byte[4096];
                        int ch = -1;
                        long count = 0;
                        // isStop is checked after each read of up to 4096 bytes and before writing
                        // it. For example, after three full chunks count is 12288, which the
                        // dialog shows against the total.
                        while ((ch = bis.read(buf)) != -1) {
                            if (isStop) {
                                if (out != null) {
                                    out.flush();
                                    out.close();
                                }
                                return;
                            }

                            out.write(buf, 0, ch);
                            count += ch;
                            final long progressL = count;
                            // Runs on the download thread for every chunk; the method formats the
                            // text here and posts only the widget update to the UI thread.
                            setNotificationDownloading(progressL, size);
                        }
                        // success becomes true only when the stream reached its end without a stop
                        // request. Any exception in the block sets it back to false.
                        if (!isStop) {
                            success = true;
                        }
                    }
                    if (out != null) {
                        out.flush();
                        out.close();
                    }
                } catch (Exception e) {
                    success = false;
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // The move and the final UI step happen after the finally block has closed the
                // connection.
                if (success) {
                    // 转移到/sdcard/tumour/路径
                    File file = new File(cacheDir, filename);
                    File newFile = new File(targetDir, filename);
                    if (file.exists()) {
                        // An older file with the same name is deleted first so that the renamed
                        // download can take its place.
                        if (newFile.exists()) {
                            newFile.delete();
                        }
                        file.renameTo(newFile);
                    }

                    setNotificationDownloaded(filename);
                } else {

                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            // This runs on the UI thread because the failure is detected on the
                            // download thread. The dismissal here also sets isStop through the
                            // dismiss listener.
                            Toast.makeText(context, "更新下载失败", Toast.LENGTH_LONG).show();
                            clearNotification();
                        }
                    });
                }
            }
        }.start();
    }


    private void installApk(String file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The installer is pointed at the moved copy in targetDir, not the cache copy, and the APK
        // MIME type lets the package installer handle it.
        intent.setDataAndType(Uri.fromFile(new File(targetDir + file)), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    private void clearNotification() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

    }

    // 设置进度对话框信息
    private void setNotificationWait() {
        ((Activity) this.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String title = DownloadApk.NOTIFICATION_TITLE;
                String msg = DownloadApk.WAIT_DOWNLOAD;

                progressDialog.setTitle(title);//设置标题
                progressDialog.setMessage(msg);
            }
        });
    }

    private void setNotificationDownloading(long downloaded_size, long total_size) {
        String msg = DownloadApk.DOWNLOADED;
        // The message is the DOWNLOADED prefix followed by both sizes as formatted by SizeUtils,
        // separated by a slash.
        msg += SizeUtils.changByteSizeToString(downloaded_size) + "/";
        msg += SizeUtils.changByteSizeToString(total_size);

        final String message = msg;
        ((Activity) this.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String title = DownloadApk.NOTIFICATION_TITLE;

                progressDialog.setTitle(title);//设置标题
                progressDialog.setMessage(message);
                // Multiplying by 100 before dividing keeps the integer percentage: 1048576 of
                // 5242880 bytes gives 104857600 / 5242880 = 20.
                progressDialog.setProgress((int) (100 * downloaded_size / total_size));
            }
        });

    }

    private void setNotificationDownloaded(String file) {
        ((Activity) this.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String title = DownloadApk.NOTIFICATION_TITLE;
                String msg = DownloadApk.INSTALL;

                // The progress dialog is dismissed before the install prompt appears. This also
                // sets isStop, which no longer matters because the read loop has already ended.
                progressDialog.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(DownloadApk.this.context);
                builder.setPositiveButton("安装", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        installApk(filename);
                    }
                });
                builder.setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setMessage(msg);//设置内容
                builder.setTitle(title);

                builder.create().show();
            }
        });
    }

    private String getFileNameFromURL(String url) {
        String filename = null;
        // A null or empty URL gets the fixed name empty_url, so the file becomes empty_url.apk.
        if (TextUtils.isEmpty(url)) {
            filename = "empty_url";
        } else {
            filename = null;
            try {
                Matcher m = Pattern.compile("(.+)/(.+?)\\?token=").matcher(url);
                if (m.find()) {
                    filename = m.group(2);
                } else {
                    filename = null;
                }

            } catch (Exception e) {

            }

            // 取不到文件名时用url的md5代替
            if (TextUtils.isEmpty(filename)) {
                // If the pattern does not match or throws, the name falls back to the URL's md5
                // from DemoUtils.
                filename = DemoUtils.md5(url);
            }
        }

        return filename;
    }

}
