/*
 * Holds one incoming friend request, read and written by MNewFriendDao. It keeps the requester's
 * id, name and avatar, the request message, a numeric state, a time and the signed-in user id. The
 * full constructor's parameter order matches the MNEW_FRIEND column order that
 * MNewFriendDao.readEntity passes by position, so fields cannot be reordered here alone.
 */
package com.db.model;

/**
 * 新的好友请求, 每个发送者一行
 */
public class MNewFriend {
    /**
     * ID
     */
    private Long id;
    /**
     * 请求者ID
     */
    private String fromId;
    /**
     * 请求者名称
     */
    private String name;
    /**
     * 请求者头像
     */
    private String avatar;
    /**
     * 验证消息
     */
    private String content;
    /**
     * 状态 (NewFriendState)
     */
    private int state;
    /**
     * 时间(毫秒)
     */
    private long time;
    /**
     * 当前登录用户Id
     */
    private String loginUserId;

    /**
     * MNewFriendDao.readEntity supplies columns offset through offset + 7 in this order. For
     * example, the sixth argument, state, comes from column offset + 5.
     */
    public MNewFriend(Long id, String fromId, String name, String avatar, String content, int state, long time, String loginUserId) {
        this.id = id;
        this.fromId = fromId;
        this.name = name;
        this.avatar = avatar;
        this.content = content;
        this.state = state;
        this.time = time;
        this.loginUserId = loginUserId;
    }

    /**
     * id stays null until set, which makes MNewFriendDao bind NULL for _id and later fill in the
     * row id through updateKeyAfterInsert.
     */
    public MNewFriend() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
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
     * state and time are primitives, so MNewFriendDao always binds them, filling NOT NULL columns.
     */
    public void setState(int state) {
        this.state = state;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getLoginUserId() {
        return loginUserId;
    }

    public void setLoginUserId(String loginUserId) {
        this.loginUserId = loginUserId;
    }
}
