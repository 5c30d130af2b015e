/*
 * Stand-in for the IM cloud SDK (com.yuntongxun.ecsdk): a small working replacement.
 * A voice message: an .amr file and its length in seconds.
 */
package com.yuntongxun.ecsdk.im;

import java.io.File;

public class ECVoiceMessageBody extends ECFileMessageBody {

    private int duration;

    /** A recording at file (to be recorded, or recorded), duration in seconds. */
    public ECVoiceMessageBody(File file, int duration) {
        setLocalUrl(file.getAbsolutePath());
        setFileName(file.getName());
        setFileExt(extension(file.getName()));
        setLength(file.length());
        this.duration = duration;
    }

    /** A recording at the local path localUrl. */
    public ECVoiceMessageBody(String localUrl) {
        setLocalUrl(localUrl);
        if (localUrl != null && localUrl.length() > 0) {
            File file = new File(localUrl);
            setFileName(file.getName());
            setFileExt(extension(file.getName()));
            setLength(file.length());
        }
    }

    /** A received recording, not yet downloaded: its name, where the server keeps it, its size. */
    public ECVoiceMessageBody(String fileName, String remoteUrl, long length) {
        setFileName(fileName);
        setFileExt(extension(fileName));
        setRemoteUrl(remoteUrl);
        setLength(length);
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    private static String extension(String name) {
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        return dot >= 0 && dot < name.length() - 1 ? name.substring(dot + 1) : null;
    }
}
