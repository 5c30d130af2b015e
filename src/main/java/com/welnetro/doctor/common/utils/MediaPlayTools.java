/*
 * Plays a local voice file through one shared MediaPlayer. playVoice stops and releases any
 * current player, prepares a new one synchronously on the chosen audio stream and stores it; the
 * completion or error callback releases it. Every access to the field is synchronized on the
 * instance.
 */
package com.welnetro.doctor.common.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * 语音播放（单例）。同一时间只播放一段，开始新的播放会先停止正在播放的。
 */
public class MediaPlayTools {

    private static final String TAG = "MediaPlayTools";

    private static MediaPlayTools sInstance;

    /**
     * The player now playing, or null. It is set only after a successful start and cleared by
     * release or stop.
     */
    private MediaPlayer mMediaPlayer;

    private MediaPlayTools() {
    }

    public static synchronized MediaPlayTools getInstance() {
        if (sInstance == null) {
            sInstance = new MediaPlayTools();
        }
        return sInstance;
    }

    /**
     * 播放本地语音文件。
     *
     * @param path       文件路径
     * @param isEarpiece true时走听筒（通话音量），false时走扬声器（媒体音量）
     */
    public synchronized void playVoice(String path, boolean isEarpiece) {
        // Playback is stopped before the path check, so an empty path still silences whatever is
        // playing.
        stop();
        if (StringUtils.isEmpty(path)) {
            return;
        }
        final MediaPlayer player = new MediaPlayer();
        try {
            // The earpiece uses the voice-call stream, so its volume follows the call volume
            // rather than the media volume.
            player.setAudioStreamType(isEarpiece ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
            player.setDataSource(path);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    release(mp);
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    LogUtil.e(TAG, "play error what=" + what + " extra=" + extra);
                    release(mp);
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });
            // prepare blocks the calling thread until the file is ready to play.
            player.prepare();
            player.start();
            mMediaPlayer = player;
        } catch (Exception e) {
            LogUtil.e(TAG, "can not play " + path + ": " + e.getMessage());
            // On failure the new player is released and mMediaPlayer stays null, because the
            // earlier player was already stopped.
            player.release();
        }
    }

    private synchronized void release(MediaPlayer mp) {
        // The identity check keeps a late callback from an older player from clearing the field
        // after a newer player took its place.
        if (mMediaPlayer == mp) {
            mMediaPlayer = null;
        }
        mp.release();
    }

    /**
     * Called only from the synchronized playVoice, so it runs under the instance lock. stop can
     * throw IllegalStateException in some player states; release runs either way.
     */
    private void stop() {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                // 未在播放状态
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
