package com.moe.handler.message.msg;

import com.db.model.MMessage;

/**
 * 消息处理
 */
public interface IMsgHandler {

    /**
     * 处理消息
     *
     * @return true: 放入会话列表  false:不放入会话列表
     */
    boolean handle(MMessage message);
}
