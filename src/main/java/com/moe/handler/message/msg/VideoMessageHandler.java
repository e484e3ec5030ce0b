/*
 * Stores an incoming video message and returns true, after first recording its mid with the value
 * false in a static cache.
 */
package com.moe.handler.message.msg;

import android.util.LruCache;

import com.db.model.MMessage;
import com.db.service.MMessageService;

/**
 * 接受 视频信息 type = 4
 */
public class VideoMessageHandler extends AbstractMsgHandler implements IMsgHandler {
    /**
     * Shared by every instance; LruCache counts each entry as one, so once 1000 mids are held the
     * least recently used is evicted.
     */
    private static volatile LruCache<String, Boolean> downloadCache = new LruCache<String, Boolean>(1000);

    public VideoMessageHandler() {
        this.notifyChatActivity = true;
        this.updateRoom = true;
    }


    @Override
    public boolean process(MMessage message) {
        downloadCache.put(message.getMid(),false);
        MMessageService.getInstance().save(message);
        return true;
    }
}
