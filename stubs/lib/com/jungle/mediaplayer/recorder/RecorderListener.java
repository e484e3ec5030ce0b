package com.jungle.mediaplayer.recorder;

/**
 * Stand-in for jungle mediaplayer's RecorderListener: what an audio recorder reports.
 */
public interface RecorderListener {

    enum Error {
        StartFailed,
        RecordInternalFailed,
        NoRecordPermission
    }

    void onError(Error error);

    void onStartRecord();

    void onStopRecord();
}
