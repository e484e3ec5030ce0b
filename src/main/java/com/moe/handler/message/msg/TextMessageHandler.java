/*
 * Logs an incoming text message, stores it through MMessageService and returns true. The
 * constructor sets both inherited flags, notifyChatActivity and updateRoom, to true, like the
 * image and video handlers.
 */
package com.moe.handler.message.msg;

import com.db.model.MMessage;
import com.db.service.MMessageService;
import com.moe.core.utils.HLog;

/**
 * 处理文本信息type = 1
 */
public class TextMessageHandler extends AbstractMsgHandler implements IMsgHandler {

    public TextMessageHandler() {
        this.notifyChatActivity = true;
        this.updateRoom = true;
    }


    @Override
    public boolean process(MMessage message) {

        HLog.i("RECV_MESSAGE", this.getClass().getName() + ": " + message);
        MMessageService.getInstance().save(message);

        return true;
    }
}
