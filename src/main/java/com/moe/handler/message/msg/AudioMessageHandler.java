/*
 * Handles voice messages so the audio file is fetched before the message row is written. process
 * marks the message id as not downloaded, starts the async download whose success flips the mark,
 * and blocks the calling thread on a polling task for at most 8 seconds. The message is saved and
 * true returned whether the download finished, failed or timed out; handle then notifies the chat
 * view and updates the room.
 */
package com.moe.handler.message.msg;

import android.util.LruCache;

import com.db.model.MMessage;
import com.db.service.MMessageService;
import com.moe.core.utils.ThreadUtils;
import com.moe.network.HttpHelper;
import com.moe.network.utils.Command;
import com.moe.www.MOEApplication;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 先等待语音文件下载到本地(最多 8 秒), 再落库
 */
public class AudioMessageHandler extends AbstractMsgHandler implements IMsgHandler {

    /**
     * Keyed by message id and shared by all instances; it holds 1000 entries, so an id evicted
     * mid-wait reads null and the poll runs until the timeout.
     */
    private static volatile LruCache<String, Boolean> downloadCache = new LruCache<>(1000);

    public AudioMessageHandler() {
        notifyChatActivity = true;
        updateRoom = true;
    }

    @Override
    public boolean process(MMessage mMessage) {
        String url = mMessage.getContent();
        // 下载完成标记默认是false
        downloadCache.put(mMessage.getMid(), false);

        HttpHelper.getInstance(MOEApplication.application).downLoadVoiceFileAsync(url, new HttpHelper.PostRequestListener() {
            @Override
            public void onSuccess(Command response) {
                // 文件下载成功
                downloadCache.put(mMessage.getMid(), true);
            }

            @Override
            public void onFailer(String errorMsg) {
            }

            @Override
            public void onCompleate() {

            }
        });

        Callable waitForDownload = new Callable<String>() {
            @Override
            public String call() throws Exception {

                // Polls every 100 ms until the flag turns true; after a failed download the 8
                // second timeout cancels the wait.
                while(!Thread.currentThread().isInterrupted()) {
                    ThreadUtils.sleep(100);
                    Boolean downloaded = downloadCache.get(mMessage.getMid());
                    if (downloaded != null) {
                        if (downloaded) {
                            break;
                        }
                    }
                }
                return "";
            }
        };
        FutureTask<String> ft = new FutureTask<>(waitForDownload);
        new Thread(ft).start();

        try {
            // Example: a download that succeeds after 3 s is seen by the next 100 ms poll, so get
            // returns after about 3.1 s.
            ft.get(8, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            ft.cancel(true);
            e.printStackTrace();
        }

        MMessageService.getInstance().save(mMessage);
        return true;
    }
}
