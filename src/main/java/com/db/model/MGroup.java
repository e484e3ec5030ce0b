/*
 * Holds one group chat's saved state: its group id, name and announcement, the member count, three
 * on/off switches and the id of the signed-in user the record belongs to. It is a plain holder
 * with no logic or checks. The full constructor assigns every field. The empty constructor leaves
 * id and the strings null, totalCount 0 and the booleans false.
 */
package com.db.model;

/**
 * 群
 */
public class MGroup {
    /**
     * ID
     */
    private Long id;
    /**
     * 群ID
     */
    private String gid;
    /**
     * 群名称
     */
    private String name;
    /**
     * 群公告
     */
    private String announcement;
    /**
     * 成员人数
     */
    private int totalCount;
    /**
     * 全员禁言
     */
    private boolean banned;
    /**
     * 禁止群内加好友
     */
    private boolean bannedAddFriend;
    /**
     * 置顶
     */
    private boolean makeTop;
    /**
     * 当前登录用户Id
     */
    private String loginUserId;

    /**
     * Parameters follow field declaration order, so any code that maps stored columns to arguments
     * by position must keep that order.
     */
    public MGroup(Long id, String gid, String name, String announcement, int totalCount, boolean banned, boolean bannedAddFriend, boolean makeTop, String loginUserId) {
        this.id = id;
        this.gid = gid;
        this.name = name;
        this.announcement = announcement;
        this.totalCount = totalCount;
        this.banned = banned;
        this.bannedAddFriend = bannedAddFriend;
        this.makeTop = makeTop;
        this.loginUserId = loginUserId;
    }

    /**
     * Leaves id null, so the object carries no key until one is set.
     */
    public MGroup() {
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    /**
     * totalCount is stored as given, without any check against the actual number of member
     * records.
     */
    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Boolean accessors here are named getX rather than isX, in the same style as MRoom's getIsAt
     * and getMakeTop that MRoomDao calls.
     */
    public boolean getBanned() {
        return banned;
    }

    public void setBanned(boolean banned) {
        this.banned = banned;
    }

    public boolean getBannedAddFriend() {
        return bannedAddFriend;
    }

    public void setBannedAddFriend(boolean bannedAddFriend) {
        this.bannedAddFriend = bannedAddFriend;
    }

    public boolean getMakeTop() {
        return makeTop;
    }

    public void setMakeTop(boolean makeTop) {
        this.makeTop = makeTop;
    }

    public String getLoginUserId() {
        return loginUserId;
    }

    public void setLoginUserId(String loginUserId) {
        this.loginUserId = loginUserId;
    }
}
