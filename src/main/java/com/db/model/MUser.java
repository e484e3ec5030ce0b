/*
 * Plain data holder for one user profile: an id, nickname, avatar, username, a mute flag and a
 * login user id, each read and written through a getter and setter pair. MUserService.save reads
 * the stored row first and copies its id into the entity it is given before saving it.
 */
package com.db.model;

/**
 * 当前登录用户自己的资料, 每个登录用户一行
 */
public class MUser {
    /**
     * ID
     */
    private Long id;
    /**
     * 昵称
     */
    private String nickname;
    /**
     * 头像
     */
    private String avatar;
    /**
     * 账号
     */
    private String username;
    /**
     * 消息免打扰
     */
    private boolean mute;
    /**
     * 当前登录用户Id
     */
    private String loginUserId;

    /**
     * Sets all six fields; id may be null here, since MUserService.save overwrites it with the
     * stored row's id when one exists.
     */
    public MUser(Long id, String nickname, String avatar, String username, boolean mute, String loginUserId) {
        this.id = id;
        this.nickname = nickname;
        this.avatar = avatar;
        this.username = username;
        this.mute = mute;
        this.loginUserId = loginUserId;
    }

    /**
     * Leaves the id and all strings null and mute false until the setters fill them.
     */
    public MUser() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean getMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public String getLoginUserId() {
        return loginUserId;
    }

    public void setLoginUserId(String loginUserId) {
        this.loginUserId = loginUserId;
    }
}
