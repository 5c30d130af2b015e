/*
 * Shows and clears the new-message status bar notification. Every notification uses one fixed id,
 * so each call to showCustomNewMessageNotification replaces the previous notification and
 * forceCancelNotification removes it. The title comes from the sender name and the content from
 * the text, or from the message type when there is no text. On Android 8.0 and later the channel
 * is created on first use, and tapping the notification opens the app's launch activity.
 */
package com.welnetro.doctor.common.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.welnetro.doctor.ECApplication;
import com.welnetro.doctor.R;
import com.yuntongxun.ecsdk.ECMessage;

/**
 * 新消息的状态栏通知（单例）。同一时间只保留一条新消息通知，点击打开应用。
 */
public class ECNotificationManager {

    /**
     * One id for every message notification, so each notify call overwrites the last one and
     * cancel removes it.
     */
    private static final int NEW_MESSAGE_NOTIFICATION_ID = 0x1001;
    /**
     * Channel id used from Android 8.0; the channel is created lazily in
     * showCustomNewMessageNotification.
     */
    private static final String CHANNEL_ID = "new_message";

    private static ECNotificationManager sInstance;

    private ECNotificationManager() {
    }

    /**
     * Lazily created single instance; it holds no state of its own.
     */
    public static synchronized ECNotificationManager getInstance() {
        if (sInstance == null) {
            sInstance = new ECNotificationManager();
        }
        return sInstance;
    }

    private static NotificationManager getManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * 清除新消息通知。
     */
    public void forceCancelNotification() {
        // No context is passed here, so the Application instance supplies the system service.
        NotificationManager nm = getManager(ECApplication.getInstance());
        if (nm != null) {
            nm.cancel(NEW_MESSAGE_NOTIFICATION_ID);
        }
    }

    /**
     * 显示一条新消息通知。
     *
     * @param context 上下文，为null时用Application
     * @param text    消息摘要（文本消息的内容或表单名称），为空时按消息类型显示描述
     * @param name    发送者名称，作为通知标题
     * @param type    消息类型，ECMessage.Type的ordinal
     */
    public void showCustomNewMessageNotification(Context context, String text, String name, int type) {
        if (context == null) {
            context = ECApplication.getInstance();
        }
        // Whatever context was passed in, the application context is what gets used for resources,
        // the intent and the builder.
        context = context.getApplicationContext();
        NotificationManager nm = getManager(context);
        if (nm == null) {
            return;
        }
        // An empty sender name falls back to the app name as the title.
        String title = TextUtils.isEmpty(name) ? context.getString(R.string.app_name) : name;
        String content;
        String ticker;
        // With text, the ticker combines the title and text through the text-type format. Without
        // text, content and ticker are both the type description, e.g. an IMAGE ordinal gives the
        // image format filled with the title.
        if (!TextUtils.isEmpty(text)) {
            content = text;
            ticker = context.getString(R.string.notification_fmt_one_txttype, title, text);
        } else {
            content = getTypeDescription(context, title, type);
            ticker = content;
        }

        // Uses the package's launch intent; if there is none, a bare intent restricted to this
        // package is used instead.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent();
            intent.setPackage(context.getPackageName());
        }
        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from outside an Activity,
        // as a notification does.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // UPDATE_CURRENT refreshes the extras of an existing PendingIntent with request code 0.
        // FLAG_IMMUTABLE is added from API 23; Android 12 and later require an explicit mutability
        // flag.
        int piFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            piFlags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, piFlags);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created only once, so later calls keep the existing channel and any
            // settings the user changed on it.
            if (nm.getNotificationChannel(CHANNEL_ID) == null) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "新消息通知",
                        NotificationManager.IMPORTANCE_HIGH);
                nm.createNotificationChannel(channel);
            }
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            // Before 8.0 there are no channels, so sound, vibration and light defaults and high
            // priority are set on the builder itself.
            builder = new Notification.Builder(context);
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setPriority(Notification.PRIORITY_HIGH);
        }
        // setAutoCancel removes the notification when the user taps it.
        builder.setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(ticker)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        try {
            nm.notify(NEW_MESSAGE_NOTIFICATION_ID, builder.build());
        } catch (SecurityException e) {
            // Android 13起未授予通知权限时不显示
            LogUtil.e("ECNotificationManager", "notify failed: " + e.getMessage());
        }
    }

    /**
     * Maps the ordinal back to ECMessage.Type. An out-of-range ordinal gives null and, like text
     * and any unlisted type, falls through to the text format with an empty body. FILE and VIDEO
     * share one string.
     */
    private static String getTypeDescription(Context context, String name, int type) {
        ECMessage.Type[] types = ECMessage.Type.values();
        ECMessage.Type msgType = (type >= 0 && type < types.length) ? types[type] : null;
        if (msgType == ECMessage.Type.IMAGE) {
            return context.getString(R.string.notification_fmt_one_imgtype, name);
        } else if (msgType == ECMessage.Type.VOICE) {
            return context.getString(R.string.notification_fmt_one_voicetype, name);
        } else if (msgType == ECMessage.Type.FILE || msgType == ECMessage.Type.VIDEO) {
            return context.getString(R.string.notification_fmt_one_filetype, name);
        }
        return context.getString(R.string.notification_fmt_one_txttype, name, "");
    }
}
