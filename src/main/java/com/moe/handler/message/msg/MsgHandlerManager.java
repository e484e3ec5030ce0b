package com.moe.handler.message.msg;

import com.db.model.MMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息处理器管理
 */
public class MsgHandlerManager {

    private static Map<Integer, IMsgHandler> handlers = new HashMap<Integer, IMsgHandler>();

    static {

        handlers.put(1, new TextMessageHandler());//文本
        handlers.put(2, new ImageMessageHandler());//图片
        handlers.put(3, new AudioMessageHandler());//语音
        handlers.put(4, new VideoMessageHandler());//视频

        handlers.put(7, new PullbackMessageHandler());//撤回通知

        handlers.put(11, new AddFriendMessageHandler());//添加好友 请求
        handlers.put(12, new AllowAddFriendMessageHandler()); //允许添加好友  同意


        handlers.put(150, new ClearMessageHandler()); //清理消息
        handlers.put(14, new RemoveGroupMemberSelfMessageHandler());

        handlers.put(101, new AddGroupMemberMessageHandler()); //添加群成员
        handlers.put(102, new RemoveGroupMemberMessageHandler()); //踢人

        handlers.put(111, new AddGroupAdminMessageHandler()); //添加管理员
        handlers.put(112, new RemoveGroupAdminMessageHandler()); //踢管理员

        handlers.put(120, new UpdateGroupProfileMessageHandler()); //群信息发生变化

    }

    public static boolean execute(MMessage message) {
        IMsgHandler handler = handlers.get(message.getMsgType());
        if (handler != null) {
            return handler.handle(message);
        }
        return false;
    }
}
