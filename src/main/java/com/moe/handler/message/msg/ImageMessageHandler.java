/*
 * Stores an incoming image message through MMessageService and returns true; the constructor turns
 * on both inherited flags, notifyChatActivity and updateRoom.
 */
package com.moe.handler.message.msg;

import com.db.model.MMessage;
import com.db.service.MMessageService;

/**
 * 处理图片消息
 */
public class ImageMessageHandler extends AbstractMsgHandler implements IMsgHandler {

    public ImageMessageHandler() {
        this.notifyChatActivity = true;
        this.updateRoom = true;
    }


    @Override
    public boolean process(MMessage message) {
        MMessageService.getInstance().save(message);
        return true;
    }

}
