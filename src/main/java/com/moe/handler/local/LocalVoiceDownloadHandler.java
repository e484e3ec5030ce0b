/*
 * Downloads a voice file named by a local command and announces when it has arrived. process takes
 * msgid and path, starts the async download and returns false without waiting; on success the
 * listener posts the msgid on AUDIO_FILE_DOWN_LOAD_OK so observers can match the finished file to
 * its message, while failure and completion are only logged.
 */
package com.moe.handler.local;

import android.util.Log;

import com.moe.handler.BaseHandler;
import com.moe.livedatabus.ELiveDataBusKey;
import com.moe.livedatabus.LiveDataBus;
import com.moe.network.HttpHelper;
import com.moe.network.MConstant;
import com.moe.network.utils.Command;
import com.moe.www.MOEApplication;

public class LocalVoiceDownloadHandler extends BaseHandler {

    @Override
    public boolean process(Command command) {
        String msgid = command.getStringParam("msgid");
        // The success callback reads the id handed to this download, which a later download
        // can't overwrite.
        download(command.getStringParam("path"), msgid);
        return false;
    }

    /**
     * url also feeds MConstant.getAudioLocalPath, used here only in the success log line.
     */
    private void download(String url, String msgid) {
        HttpHelper.getInstance(MOEApplication.application).downLoadVoiceFileAsync(url, new HttpHelper.PostRequestListener() {
            @Override
            public void onSuccess(Command response) {
                Log.i("download","msgid   -  >"+msgid+"     LocalVoiceDownloadHandler  onSuccess -----  "+ MConstant.getAudioLocalPath(url));
                LiveDataBus.get().with(ELiveDataBusKey.AUDIO_FILE_DOWN_LOAD_OK.name()).postValue(msgid);
            }

            @Override
            public void onFailer(String errorMsg) {
                Log.i("download"," LocalVoiceDownloadHandler   -----  onFailer");
            }

            @Override
            public void onCompleate() {
                Log.i("download"," LocalVoiceDownloadHandler   -----  onCompleate");
            }
        });
    }
}
