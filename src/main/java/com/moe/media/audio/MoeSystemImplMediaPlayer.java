/*
 * Plays one file at a time. play releases any current MediaPlayer before creating a new one,
 * prepares it synchronously and starts it; completion or a failure releases it again through stop.
 * All methods lock on the instance, so isPlaying sees either a live player or null.
 */
package com.moe.media.audio;

import android.media.MediaPlayer;
import android.util.Log;

import com.jungle.mediaplayer.base.VideoInfo;

/**
 * 用系统 MediaPlayer 播放本地语音文件, 同一时间只播放一个
 */
public class MoeSystemImplMediaPlayer {

    private MediaPlayer mMediaPlayer;

    public synchronized void play(VideoInfo videoInfo) {
        stop();
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(videoInfo.getStreamUrl());
            mMediaPlayer.setOnCompletionListener(mp -> stop());
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            Log.e("voice", "play failed: " + videoInfo.getStreamUrl(), e);
            stop();
        }
    }

    public synchronized boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    public synchronized void stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
