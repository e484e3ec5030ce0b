/*
 * Holds one chat message as saved locally. It carries the message id, the conversation key
 * indexKey, the sender and receiver ids, the chat kind in type, the content kind in msgType, the
 * content, send state, time, a tips text, the sender's display name and avatar, and the signed-in
 * user id. It is a plain holder with no logic. type, msgType and state are bare ints; nothing here
 * checks them against the constant groups named in the field comments.
 */
package com.db.model;

/**
 * 消息: 单聊或群聊的一条消息, 按当前登录用户(loginUserId)分开保存
 */
public class MMessage {
    /**
     * ID
     */
    private Long id;
    /**
     * 消息ID
     */
    private String mid;
    /**
     * 会话ID: 单聊为对方用户ID, 群聊为群ID
     */
    private String indexKey;
    /**
     * 发送者ID
     */
    private String fromId;
    /**
     * 接收者ID(用户或群)
     */
    private String toId;
    /**
     * 1 单聊, 2 群聊 (MessageType.TYPE_*)
     */
    private int type;
    /**
     * 消息类型 (MessageType)
     */
    private int msgType;
    /**
     * 消息内容
     */
    private String content;
    /**
     * 发送状态 (MessageState)
     */
    private int state;
    /**
     * 时间(毫秒)
     */
    private long time;
    /**
     * 提示文字
     */
    private String tips;
    /**
     * 发送者名称
     */
    private String mextFromName;
    /**
     * 发送者头像
     */
    private String mextFromAvatar;
    /**
     * 当前登录用户Id
     */
    private String loginUserId;

    /**
     * The fourteen parameters follow field declaration order, so positional mapping from stored
     * columns must keep that order.
     */
    public MMessage(Long id, String mid, String indexKey, String fromId, String toId, int type, int msgType, String content, int state, long time, String tips, String mextFromName, String mextFromAvatar, String loginUserId) {
        this.id = id;
        this.mid = mid;
        this.indexKey = indexKey;
        this.fromId = fromId;
        this.toId = toId;
        this.type = type;
        this.msgType = msgType;
        this.content = content;
        this.state = state;
        this.time = time;
        this.tips = tips;
        this.mextFromName = mextFromName;
        this.mextFromAvatar = mextFromAvatar;
        this.loginUserId = loginUserId;
    }

    /**
     * Leaves id and every string null, and type, msgType, state and time at 0.
     */
    public MMessage() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getIndexKey() {
        return indexKey;
    }

    public void setIndexKey(String indexKey) {
        this.indexKey = indexKey;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public int getType() {
        return type;
    }

    /**
     * type and msgType are independent ints, so setting one never changes the other.
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getState() {
        return state;
    }

    /**
     * The state is stored as given; any transition rules live with callers, not here.
     */
    public void setState(int state) {
        this.state = state;
    }

    public long getTime() {
        return time;
    }

    /**
     * time is a long in milliseconds, wide enough for epoch millisecond values that an int would
     * overflow.
     */
    public void setTime(long time) {
        this.time = time;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getMextFromName() {
        return mextFromName;
    }

    public void setMextFromName(String mextFromName) {
        this.mextFromName = mextFromName;
    }

    public String getMextFromAvatar() {
        return mextFromAvatar;
    }

    public void setMextFromAvatar(String mextFromAvatar) {
        this.mextFromAvatar = mextFromAvatar;
    }

    public String getLoginUserId() {
        return loginUserId;
    }

    public void setLoginUserId(String loginUserId) {
        this.loginUserId = loginUserId;
    }
}
