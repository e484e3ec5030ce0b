package com.moe.network.model;

/**
 * 发送的聊天消息, 字段名即 msg / gmsg 的参数名.
 */
public class Message {

    private String content;
    private String msgid;
    private String toid;
    private int msgtype;

    public void setContent(String content) {
        this.content = content;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public void setToid(String toid) {
        this.toid = toid;
    }

    public void setMsgtype(int msgtype) {
        this.msgtype = msgtype;
    }
}
