package com.jungle.mediaplayer.recorder;

/**
 * Stand-in for jungle mediaplayer's RecordPermissionRequester: the host asks for the recording
 * permissions and calls the callback back once the answer has come.
 */
public interface RecordPermissionRequester {

    interface Callback {
        void onPermissionRequested();
    }

    void requestRecordPermission(String[] permissions, Callback callback);
}
