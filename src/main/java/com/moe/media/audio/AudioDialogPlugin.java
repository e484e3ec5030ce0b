/*
 * Process-wide static state for a recording session. setStart records the start time and clears
 * the end; setEnd and setVoice store the end time and level; reset zeroes all three. recordingTime
 * and duration derive whole seconds from these, treating 0 as not started. getDuration reads a
 * file's length from its metadata. The player field is one MoeSystemImplMediaPlayer shared by
 * every caller.
 */
package com.moe.media.audio;

import android.media.MediaMetadataRetriever;
import android.util.Log;

/**
 * 录音对话框的计时和音量, 以及共用的语音播放器
 */
public class AudioDialogPlugin {

    /**
     * 所有聊天界面共用的语音播放器
     */
    public static MoeSystemImplMediaPlayer mMediaPlayer = new MoeSystemImplMediaPlayer();

    private static volatile long start = 0;
    private static volatile long end = 0;
    private static volatile double voice = 0;

    public static void setStart(long time) {
        start = time;
        end = 0;
    }

    public static void setEnd(long time) {
        end = time;
    }

    public static void setVoice(double db) {
        voice = db;
    }

    /**
     * 清除计时, 之后 recordingTime 和 duration 返回 -1
     *
     * @param from 调用位置, 只记日志
     */
    public static void reset(int from) {
        Log.i("voice", "reset from " + from + ", last voice " + voice);
        start = 0;
        end = 0;
        voice = 0;
    }

    /**
     * 已录制的秒数, 没有在录音时为 -1
     */
    public static int recordingTime() {
        if (start == 0) {
            return -1;
        }
        return (int) ((System.currentTimeMillis() - start) / 1000);
    }

    /**
     * 录音时长(秒, 不足一秒按一秒), 没有开始或结束时间时为 -1
     */
    public static long duration() {
        // end < start also covers an end of 0 left by setStart or reset.
        if (start == 0 || end < start) {
            return -1;
        }
        // Rounds up: 1500 ms gives (1500 + 999) / 1000 = 2, and exactly 2000 ms also gives 2.
        return (end - start + 999) / 1000;
    }

    /**
     * 音频文件时长(秒), 读取失败为 0
     */
    public static int getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Rounds to nearest: 1499 ms gives 1 and 1500 ms gives 2; a null or unparsable value
            // lands in the catch and returns 0.
            return (int) Math.round(Long.parseLong(ms) / 1000.0);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                Log.e("voice", "release retriever", e);
            }
        }
    }
}
