/*
 * Holds one member of one group as saved locally: the group id, the member's user id, display name
 * and avatar, a numeric grade, a numeric mute setting and the signed-in user id. It is a plain
 * holder with no logic. The full constructor assigns every field in declaration order, and the
 * empty one leaves everything null or zero.
 */
package com.db.model;

/**
 * 群成员
 */
public class MGroupMember {
    /**
     * ID
     */
    private Long id;
    /**
     * 群ID
     */
    private String gid;
    /**
     * 成员用户ID
     */
    private String mid;
    /**
     * 成员名称
     */
    private String name;
    /**
     * 成员头像
     */
    private String avatar;
    /**
     * 等级: 0 成员, 1 群主, 2 管理员 (GradeType)
     */
    private int grade;
    /**
     * 免打扰
     */
    private int mute;
    /**
     * 当前登录用户Id
     */
    private String loginUserId;

    /**
     * Parameters follow field declaration order, so positional mapping from stored columns must
     * keep it.
     */
    public MGroupMember(Long id, String gid, String mid, String name, String avatar, int grade, int mute, String loginUserId) {
        this.id = id;
        this.gid = gid;
        this.mid = mid;
        this.name = name;
        this.avatar = avatar;
        this.grade = grade;
        this.mute = mute;
        this.loginUserId = loginUserId;
    }

    /**
     * Leaves id and the strings null, and grade and mute at 0.
     */
    public MGroupMember() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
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

    /**
     * grade is a plain int with no range check, so any value passed in is kept.
     */
    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public int getMute() {
        return mute;
    }

    /**
     * mute is an int here, unlike the boolean mute in MUser, so it can hold more than two values.
     */
    public void setMute(int mute) {
        this.mute = mute;
    }

    public String getLoginUserId() {
        return loginUserId;
    }

    public void setLoginUserId(String loginUserId) {
        this.loginUserId = loginUserId;
    }
}
