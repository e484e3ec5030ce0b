/*
 * Records microphone audio as AAC in an MPEG-4 container to the path stored by setOutputFile,
 * which startRecord reads, so set the path first. startRecord checks the record permission, then
 * builds, prepares and starts a new MediaRecorder and reports either onStartRecord or an error to
 * the listener. stopRecord stops the recorder and reports onStopRecord or an error. Every exit
 * from a recording releases and nulls the recorder. The state-changing methods are synchronized,
 * so a stop or destroy cannot run in the middle of a start.
 */
package com.moe.media.audio;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.jungle.mediaplayer.recorder.RecordPermissionRequester;
import com.jungle.mediaplayer.recorder.RecorderListener;

/**
 * 用系统 MediaRecorder 录音到指定文件, 开始/结束/出错通知 RecorderListener
 */
public class MoeSystemImplAudioRecorder {

    private RecorderListener mListener;
    private RecordPermissionRequester mPermissionRequester;
    private MediaRecorder mMediaRecorder;
    private String mOutputFilePath;
    private volatile boolean mIsRecording = false;

    public MoeSystemImplAudioRecorder(RecorderListener listener, RecordPermissionRequester requester) {
        mListener = listener;
        mPermissionRequester = requester;
    }

    public void setOutputFile(String path) {
        mOutputFilePath = path;
    }

    public String getOutputFilePath() {
        return mOutputFilePath;
    }

    /**
     * 录音中可读 getMaxAmplitude 显示音量
     */
    public MediaRecorder getMediaRecorder() {
        // Null whenever no recording is active, since every stop, failure and destroy releases it.
        return mMediaRecorder;
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    public synchronized void startRecord(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // 没有录音权限: 申请后由用户重新按住录音
            mPermissionRequester.requestRecordPermission(new String[]{Manifest.permission.RECORD_AUDIO},
                    () -> Log.i("voice", "录音权限申请完成"));
            // The listener gets NoRecordPermission right after the request call, and no recorder
            // is created.
            mListener.onError(RecorderListener.Error.NoRecordPermission);
            return;
        }
        try {
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mMediaRecorder.setOutputFile(mOutputFilePath);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (Exception e) {
            Log.e("voice", "start record failed", e);
            // A failure at any setup step releases the half-built recorder, so the next start
            // begins from null.
            release();
            mListener.onError(RecorderListener.Error.StartFailed);
            return;
        }
        // Set only after start succeeded, so stopRecord returns early after a failed start.
        mIsRecording = true;
        mListener.onStartRecord();
    }

    public synchronized void stopRecord() {
        if (!mIsRecording) {
            return;
        }
        // Cleared before stop, so the recorder is never stopped twice, even when stop throws.
        mIsRecording = false;
        try {
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            // 录音太短没有数据时 stop 会失败
            Log.e("voice", "stop record failed", e);
            release();
            mListener.onError(RecorderListener.Error.RecordInternalFailed);
            return;
        }
        release();
        mListener.onStopRecord();
    }

    public synchronized void destroy() {
        mIsRecording = false;
        release();
    }

    private void release() {
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }
}
