package com.db.model;

/**
 * Holds two unrelated sets of codes: message kinds (msgType) and the user/group split (type).
 */
public interface MessageType {
    /**
     * 系统消息
     */
    int SYSTEM = -10;
    /**
     * 文字消息
     */
    int TEXT = 1;
    /**
     * 图片消息
     */
    int IMAGE = 2;
    /**
     * 语音消息
     */
    int AUDIO = 3;
    /**
     * 视频消息
     */
    int VIDEO = 4;

    /**
     * 红包消息
     */
    int RED_PACKAGE = 5;
    /**
     * 系统事件
     */
    int EVENT  = 6;

    /**
     * 撤回消息
     */
    int PULL_BACK = 7;

    /**
     * 添加好友请求
     */
    int ADD_FRIEND = 11;

    /**
     * 通过好友
     */
    int ACCEPT_ADD_FRIEND = 12;

    /**
     * 当对方将他移出一个房间
     */
    int GROUP_REMOVE_ME = 14;

    /**
     * 群聊相关, 群里添加人员
     */
    int GROUP_ADD_MEMBER    = 101;
    /**
     * 群聊相关, 群里移出人员
     */
    int GROUP_REMOVE_MEMBER = 102;
    /**
     * 群聊相关, 群里添加管理员
     */
    int GROUP_ADD_ADMIN     = 111;
    /**
     * 群聊相关, 群里移出管理员
     */
    int GROUP_REMOVE_ADMIN  = 112;
    /**
     * 群聊相关, 群更新信息
     */
    int GROUP_PROFILE_UPDATE  = 120;

    /**
     * 清空消息
     */
    int MSG_CLEAR = 150;

    /**
     * Values for MMessage type, not msgType. TEXT is also 1, so never compare msgType with these.
     */
    int TYPE_USER_MESSAGE= 1;

    int TYPE_GROUP_MESSAGE = 2;
}
