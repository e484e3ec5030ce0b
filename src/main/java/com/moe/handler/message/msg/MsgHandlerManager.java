/*
 * Routes each incoming message to a handler chosen by its message type. A static map is filled
 * once when the class loads and pairs each MessageType constant with one shared handler instance.
 * execute looks the type up and delegates to that handler's handle method. A type with no entry
 * produces false, and no handler runs.
 */
package com.moe.handler.message.msg;

import com.db.model.MMessage;
import com.db.model.MessageType;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息处理器管理
 */
public class MsgHandlerManager {

    /**
     * Keyed by message type, and the same handler object serves every message of its type, so any
     * field a handler changes carries over to later messages of that type.
     */
    private static Map<Integer, IMsgHandler> handlers = new HashMap<Integer, IMsgHandler>();

    static {

        handlers.put(MessageType.TEXT, new TextMessageHandler());//文本
        handlers.put(MessageType.IMAGE, new ImageMessageHandler());//图片
        handlers.put(MessageType.AUDIO, new AudioMessageHandler());//语音
        handlers.put(MessageType.VIDEO, new VideoMessageHandler());//视频

        handlers.put(MessageType.PULL_BACK, new PullbackMessageHandler());//撤回通知

        handlers.put(MessageType.ADD_FRIEND, new AddFriendMessageHandler());//添加好友 请求
        handlers.put(MessageType.ACCEPT_ADD_FRIEND, new AllowAddFriendMessageHandler()); //允许添加好友  同意


        handlers.put(MessageType.MSG_CLEAR, new ClearMessageHandler()); //清理消息
        // GROUP_REMOVE_ME goes to the handler that drops the whole group, its messages and its
        // room locally.
        handlers.put(MessageType.GROUP_REMOVE_ME, new RemoveGroupMemberSelfMessageHandler());

        handlers.put(MessageType.GROUP_ADD_MEMBER, new AddGroupMemberMessageHandler()); //添加群成员
        handlers.put(MessageType.GROUP_REMOVE_MEMBER, new RemoveGroupMemberMessageHandler()); //踢人

        handlers.put(MessageType.GROUP_ADD_ADMIN, new AddGroupAdminMessageHandler()); //添加管理员
        handlers.put(MessageType.GROUP_REMOVE_ADMIN, new RemoveGroupAdminMessageHandler()); //踢管理员

        handlers.put(MessageType.GROUP_PROFILE_UPDATE, new UpdateGroupProfileMessageHandler()); //群信息发生变化

    }

    /**
     * Returns the handler's result, or false when the type is not registered. message is
     * dereferenced without a check.
     */
    public static boolean execute(MMessage message) {
        IMsgHandler handler = handlers.get(message.getMsgType());
        if (handler != null) {
            return handler.handle(message);
        }
        return false;
    }
}
