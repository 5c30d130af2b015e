/*
 * Shows short toasts from any thread using the application context. One Toast is reused, so a new
 * message replaces the current text instead of waiting in a queue. showMessage hops to the main
 * thread through a Handler when needed, so show(), and with it every use of sToast, runs only on
 * the main thread.
 */
package com.welnetro.doctor.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.welnetro.doctor.ECApplication;

/**
 * 全局Toast提示。
 * 使用Application上下文显示短提示；可在任意线程调用，非主线程时切换到主线程显示。
 * 复用同一个Toast，连续提示时新内容直接替换旧内容，不会排队。
 */
public class ToastUtil {

    /**
     * Created with the first message and kept for the life of the process; later calls only change
     * its text and duration.
     */
    private static Toast sToast;
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * 显示文字提示，空内容不显示。
     */
    public static void showMessage(final String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(msg);
        } else {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    show(msg);
                }
            });
        }
    }

    /**
     * 显示字符串资源提示。
     */
    public static void showMessage(int resId) {
        showMessage(ECApplication.getInstance().getString(resId));
    }

    private static void show(String msg) {
        if (sToast == null) {
            sToast = Toast.makeText(ECApplication.getInstance(), msg, Toast.LENGTH_SHORT);
        } else {
            sToast.setText(msg);
            sToast.setDuration(Toast.LENGTH_SHORT);
        }
        sToast.show();
    }
}
