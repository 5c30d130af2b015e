/*
 * Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk), which no registry serves: a small working
 * replacement. Sends messages to the stand-in server (standin.ImService; a file is uploaded first),
 * downloads the files of received messages, and records voice with android.media.MediaRecorder.
 * Every listener is called on the main thread.
 */
package com.yuntongxun.ecsdk;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;

import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;
import com.yuntongxun.ecsdk.im.MessageCodec;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class ECChatManager {

    private static final String TAG = "ECChatManager";

    public interface OnSendMessageListener {
        /** The message has been taken by the server (error 200, status SUCCESS) or not (status FAILED). */
        void onSendMessageComplete(ECError error, ECMessage message);

        /** Bytes of the message's file uploaded so far. */
        void onProgress(String msgId, int totalByte, int progressByte);
    }

    public interface OnDownloadMessageListener {
        /** The message's file is at its local URL (error 200), or could not be fetched. */
        void onDownloadMessageComplete(ECError error, ECMessage message);

        /** Bytes of the message's file downloaded so far. */
        void onProgress(String msgId, int totalByte, int progressByte);
    }

    public interface OnRecordTimeoutListener {
        /** The recording reached its longest length and has been stopped; duration in ms. */
        void onRecordingTimeOut(long duration);

        /** The loudest level since the last call, 0..32767 (MediaRecorder.getMaxAmplitude). */
        void onRecordingAmplitude(double amplitude);
    }

    public interface OnStopVoiceRecordingListener {
        /** The recording is stopped and its file is complete. */
        void onRecordingComplete();
    }

    public interface OnChangeVoiceListener {
        void onChangeVoice(ECError error, Parameters parameters);
    }

    /** The longest recording, in ms. */
    static final long MAX_RECORD_MILLIS = 60 * 1000;
    private static final long AMPLITUDE_INTERVAL_MILLIS = 200;
    /** The header of an AMR-NB file: what a recording holds when nothing could be recorded. */
    private static final byte[] AMR_HEADER = {'#', '!', 'A', 'M', 'R', '\n'};

    private final Context context;
    private final String account;
    private final ExecutorService sendExecutor = Executors.newSingleThreadExecutor(ECDevice.daemon("ECChatManager-send"));
    private final ExecutorService fileExecutor = Executors.newSingleThreadExecutor(ECDevice.daemon("ECChatManager-file"));
    private volatile boolean shutdown;

    private MediaRecorder recorder;
    private File recordFile;
    private long recordStart;
    private OnRecordTimeoutListener recordListener;
    private Runnable amplitudeTicker;
    private Runnable recordTimeout;

    ECChatManager(Context context, String account) {
        this.context = context;
        this.account = account;
    }

    /**
     * Sends msg: it gets a new msgId (also when it is sent again), the logged-in account as sender
     * if it has none, the current time if it has none, and status SENDING, all before this
     * returns. The message is read for sending on the main thread after the caller's code has run
     * (the app still fills in an image's userData after this call).
     */
    public void sendMessage(final ECMessage msg, final OnSendMessageListener listener) {
        if (msg == null) {
            return;
        }
        msg.setMsgId(UUID.randomUUID().toString().replace("-", ""));
        if (isEmpty(msg.getForm())) {
            msg.setFrom(account);
        }
        if (msg.getMsgTime() <= 0) {
            msg.setMsgTime(System.currentTimeMillis());
        }
        msg.setDirection(ECMessage.Direction.SEND);
        msg.setMsgStatus(ECMessage.MessageStatus.SENDING);
        ECDevice.runOnMain(new Runnable() {
            @Override
            public void run() {
                final JSONObject json;
                try {
                    json = MessageCodec.toJson(msg);
                } catch (JSONException e) {
                    sendDone(msg, listener, new ECError(ECError.BAD_ANSWER, e.toString()), null, -1);
                    return;
                }
                ECMessageBody body = msg.getBody();
                final ECFileMessageBody file = body instanceof ECFileMessageBody ? (ECFileMessageBody) body : null;
                final String upload = file != null && isEmpty(file.getRemoteUrl()) ? file.getLocalUrl() : null;
                final boolean uploadNeeded = file != null && isEmpty(file.getRemoteUrl());
                final String name = file == null ? null : file.getFileName();
                final boolean image = file instanceof ECImageMessageBody;
                boolean queued = submit(sendExecutor, new Runnable() {
                    @Override
                    public void run() {
                        send(msg, json, uploadNeeded, upload, name, image, listener);
                    }
                });
                if (!queued) {
                    sendDone(msg, listener, new ECError(ECError.NOT_LOGGED_IN, "logged out"), null, -1);
                }
            }
        });
    }

    /** On the send thread: uploads the file if needed, then posts the message. */
    private void send(ECMessage msg, JSONObject json, boolean uploadNeeded, String localUrl, String name,
            boolean image, OnSendMessageListener listener) {
        String remote = null;
        long length = -1;
        ECError error = null;
        try {
            if (uploadNeeded) {
                File f = localUrl == null ? null : new File(localUrl);
                if (f == null || !f.isFile()) {
                    error = new ECError(ECError.FILE_ERROR, "no file to send: " + localUrl);
                } else {
                    remote = ImHttp.upload(f, isEmpty(name) ? f.getName() : name);
                    length = f.length();
                    json.put("remoteUrl", remote);
                    json.put("length", length);
                    if (isEmpty(name)) {
                        json.put("fileName", f.getName());
                    }
                    if (image) {
                        json.put("thumbnailUrl", remote + "_thum");
                    }
                    progress(listener, msg.getMsgId(), length);
                }
            }
            if (error == null) {
                JSONObject answer = ImHttp.post("/im/send", json);
                error = new ECError(answer.optInt("errorCode", ECError.BAD_ANSWER), answer.optString("errorMsg"));
            }
        } catch (IOException e) {
            error = new ECError(ECError.NETWORK_ERROR, e.toString());
        } catch (JSONException e) {
            error = new ECError(ECError.BAD_ANSWER, e.toString());
        }
        sendDone(msg, listener, error, remote, length);
    }

    private void progress(final OnSendMessageListener listener, final String msgId, final long length) {
        ECDevice.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onProgress(msgId, (int) length, (int) length);
                }
            }
        });
    }

    /** On the main thread: records the upload and the outcome on msg and tells the listener. */
    private void sendDone(final ECMessage msg, final OnSendMessageListener listener, final ECError error,
            final String remote, final long length) {
        ECDevice.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (remote != null && msg.getBody() instanceof ECFileMessageBody) {
                    ECFileMessageBody file = (ECFileMessageBody) msg.getBody();
                    file.setRemoteUrl(remote);
                    file.setLength(length);
                    if (file instanceof ECImageMessageBody) {
                        ((ECImageMessageBody) file).setThumbnailFileUrl(remote + "_thum");
                    }
                }
                msg.setMsgStatus(error.errorCode == ECError.SUCCESS ? ECMessage.MessageStatus.SUCCESS
                        : ECMessage.MessageStatus.FAILED);
                if (error.errorCode != ECError.SUCCESS) {
                    Log.w(TAG, "send " + msg.getMsgId() + " failed: " + error);
                }
                if (listener != null) {
                    listener.onSendMessageComplete(error, msg);
                }
            }
        });
    }

    /** Downloads the file of a received message to its local URL (set one if it has none). */
    public void downloadMediaMessage(ECMessage msg, OnDownloadMessageListener listener) {
        download(msg, listener, false);
    }

    /** Downloads the thumbnail of a received image (its thumbnail URL) to the message's local URL. */
    public void downloadThumbnailMessage(ECMessage msg, OnDownloadMessageListener listener) {
        download(msg, listener, true);
    }

    private void download(final ECMessage msg, final OnDownloadMessageListener listener, final boolean thumbnail) {
        if (msg == null) {
            return;
        }
        if (!(msg.getBody() instanceof ECFileMessageBody)) {
            downloadDone(msg, listener, new ECError(ECError.FILE_ERROR, "not a file message"), -1, thumbnail);
            return;
        }
        final ECFileMessageBody file = (ECFileMessageBody) msg.getBody();
        String url = file.getRemoteUrl();
        if (thumbnail && file instanceof ECImageMessageBody
                && !isEmpty(((ECImageMessageBody) file).getThumbnailFileUrl())) {
            url = ((ECImageMessageBody) file).getThumbnailFileUrl();
        }
        if (isEmpty(url)) {
            downloadDone(msg, listener, new ECError(ECError.FILE_ERROR, "no remote URL"), -1, thumbnail);
            return;
        }
        if (url.startsWith("/")) {
            String base = ImHttp.base();
            url = (base == null ? "" : base) + url;
        }
        if (isEmpty(file.getLocalUrl())) {
            String name = isEmpty(file.getFileName()) ? msg.getMsgId() : msg.getMsgId() + "_" + file.getFileName();
            file.setLocalUrl(new File(new File(context.getCacheDir(), "ecsdk"), name).getAbsolutePath());
        }
        final String from = url;
        final File target = new File(file.getLocalUrl());
        boolean queued = submit(fileExecutor, new Runnable() {
            @Override
            public void run() {
                try {
                    long n = ImHttp.download(from, target);
                    downloadDone(msg, listener, new ECError(ECError.SUCCESS), n, thumbnail);
                } catch (IOException e) {
                    downloadDone(msg, listener, new ECError(ECError.NETWORK_ERROR, e.toString()), -1, thumbnail);
                }
            }
        });
        if (!queued) {
            downloadDone(msg, listener, new ECError(ECError.NOT_LOGGED_IN, "logged out"), -1, thumbnail);
        }
    }

    private void downloadDone(final ECMessage msg, final OnDownloadMessageListener listener, final ECError error,
            final long length, final boolean thumbnail) {
        ECDevice.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (error.errorCode == ECError.SUCCESS) {
                    ECFileMessageBody file = (ECFileMessageBody) msg.getBody();
                    file.setDownloaded(true);
                    if (!thumbnail) {
                        file.setLength(length);
                    }
                    if (listener != null) {
                        listener.onProgress(msg.getMsgId(), (int) length, (int) length);
                    }
                } else {
                    Log.w(TAG, "download " + msg.getMsgId() + " failed: " + error);
                }
                if (listener != null) {
                    listener.onDownloadMessageComplete(error, msg);
                }
            }
        });
    }

    /**
     * Starts recording into the body's local file (AMR-NB from the microphone). Where the
     * recorder cannot run (no microphone or permission, or under Robolectric, where it records
     * nothing) the file is still made when the recording stops. The listener hears the level every
     * 200 ms and the timeout after 60 s.
     */
    public synchronized void startVoiceRecording(ECVoiceMessageBody body, OnRecordTimeoutListener listener) {
        stopRecorder();
        if (body == null || isEmpty(body.getLocalUrl())) {
            Log.w(TAG, "startVoiceRecording: no file to record into");
            return;
        }
        recordFile = new File(body.getLocalUrl());
        File dir = recordFile.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.isDirectory()) {
            dir.mkdirs();
        }
        if (recordFile.exists()) {
            recordFile.delete();
        }
        try {
            recordFile.createNewFile(); // the recorder makes its file when it starts
        } catch (IOException e) {
            Log.w(TAG, "cannot create " + recordFile + ": " + e);
        }
        recordListener = listener;
        recordStart = System.currentTimeMillis();
        MediaRecorder r = null;
        try {
            r = new MediaRecorder();
            r.setAudioSource(MediaRecorder.AudioSource.MIC);
            r.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            r.setOutputFile(recordFile.getAbsolutePath());
            r.prepare();
            r.start();
            recorder = r;
        } catch (Throwable t) {
            Log.w(TAG, "the recorder could not start, the recording stays empty: " + t);
            if (r != null) {
                try {
                    r.release();
                } catch (Throwable ignored) {
                    // nothing more to free
                }
            }
            recorder = null;
        }
        final File recording = recordFile;
        amplitudeTicker = new Runnable() {
            @Override
            public void run() {
                OnRecordTimeoutListener l;
                double level;
                synchronized (ECChatManager.this) {
                    if (recordFile != recording || amplitudeTicker != this) {
                        return;
                    }
                    l = recordListener;
                    level = amplitude();
                }
                ECDevice.runOnMainDelayed(this, AMPLITUDE_INTERVAL_MILLIS);
                if (l != null) {
                    l.onRecordingAmplitude(level);
                }
            }
        };
        recordTimeout = new Runnable() {
            @Override
            public void run() {
                OnRecordTimeoutListener l;
                long duration;
                synchronized (ECChatManager.this) {
                    if (recordFile != recording || recordTimeout != this) {
                        return;
                    }
                    l = recordListener;
                    duration = System.currentTimeMillis() - recordStart;
                    stopRecorder();
                }
                if (l != null) {
                    l.onRecordingTimeOut(duration);
                }
            }
        };
        ECDevice.runOnMainDelayed(amplitudeTicker, AMPLITUDE_INTERVAL_MILLIS);
        ECDevice.runOnMainDelayed(recordTimeout, MAX_RECORD_MILLIS);
    }

    /** Stops the recording; its file is complete (possibly only an AMR header) when the listener runs. */
    public void stopVoiceRecording(final OnStopVoiceRecordingListener listener) {
        synchronized (this) {
            stopRecorder();
        }
        ECDevice.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRecordingComplete();
                }
            }
        });
    }

    /** Not supported by this replacement: the listener hears ECError.NOT_SUPPORTED. */
    public void changeVoice(final Parameters parameters, final OnChangeVoiceListener listener) {
        ECDevice.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onChangeVoice(new ECError(ECError.NOT_SUPPORTED, "voice change is not supported"), parameters);
                }
            }
        });
    }

    /** Ends the running recording, if any, and makes sure its file exists. Call holding the lock. */
    private void stopRecorder() {
        if (amplitudeTicker != null) {
            ECDevice.cancelOnMain(amplitudeTicker);
            amplitudeTicker = null;
        }
        if (recordTimeout != null) {
            ECDevice.cancelOnMain(recordTimeout);
            recordTimeout = null;
        }
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Throwable t) {
                // stopped too soon after the start: nothing usable was recorded
                Log.w(TAG, "the recorder stopped with nothing recorded: " + t);
            }
            try {
                recorder.release();
            } catch (Throwable ignored) {
                // nothing more to free
            }
            recorder = null;
        }
        if (recordFile != null) {
            if (!recordFile.exists() || recordFile.length() == 0) {
                try {
                    FileOutputStream out = new FileOutputStream(recordFile);
                    try {
                        out.write(AMR_HEADER);
                    } finally {
                        out.close();
                    }
                } catch (IOException e) {
                    Log.w(TAG, "cannot write " + recordFile + ": " + e);
                }
            }
            recordFile = null;
        }
        recordListener = null;
    }

    private double amplitude() {
        if (recorder == null) {
            return 0;
        }
        try {
            return recorder.getMaxAmplitude();
        } catch (Throwable t) {
            return 0;
        }
    }

    /** The account logged out: no more sends or downloads are taken, a running recording ends. */
    void shutdown() {
        shutdown = true;
        sendExecutor.shutdown();
        fileExecutor.shutdown();
        synchronized (this) {
            stopRecorder();
        }
    }

    private boolean submit(ExecutorService executor, Runnable task) {
        if (shutdown) {
            return false;
        }
        try {
            executor.execute(task);
            return true;
        } catch (RejectedExecutionException e) {
            return false;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
