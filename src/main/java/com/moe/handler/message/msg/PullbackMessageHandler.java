/*
 * Handles a recall notice whose content is the id of the recalled message. If that message is
 * stored locally, it is rewritten in place as a SYSTEM message that reads "<getMextFromName>
 * 撤回了一条消息" and saved again. An unknown id is ignored, and process returns false either way.
 */
package com.moe.handler.message.msg;

import com.db.model.MMessage;
import com.db.model.MessageType;
import com.db.service.MMessageService;
import com.moe.core.utils.HLog;

/**
 * 撤消息
 */
public class PullbackMessageHandler extends AbstractMsgHandler implements IMsgHandler {

    public PullbackMessageHandler() {
        this.notifyChatActivity = true;
        this.updateRoom = false;
    }

    @Override
    public boolean process(MMessage message) {
        HLog.i("RECV_MESSAGE", this.getClass().getName() + ": " + message);

        // content是 要撤回的消息id
        String msgId = message.getContent();

        // 查询本地的 MMessage
        MMessage mMessage = MMessageService.getInstance().find(msgId);
        if (mMessage != null) {
            // 本地消息存在，修改状态为撤消状态，通知本地刷新
            mMessage.setMsgType(MessageType.SYSTEM);
            mMessage.setContent(message.getMextFromName() + " 撤回了一条消息");

            MMessageService.getInstance().save(mMessage);
        }

        return false;
    }

}
