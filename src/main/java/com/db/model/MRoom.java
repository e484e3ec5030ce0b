/*
 * Holds one conversation list entry, read and written by MRoomDao. It keeps the room id, chat
 * kind, title, avatar, last content and time, unread count, two boolean flags, an int mute setting
 * and the signed-in user id. The full constructor's parameter order matches the twelve MROOM
 * columns that MRoomDao.readEntity passes by position. A field reordering has to be made in both
 * places.
 */
package com.db.model;

/**
 * 会话列表的一项(单聊或群聊)
 */
public class MRoom {
    /**
     * ID
     */
    private Long id;
    /**
     * 会话ID: 对方用户ID或群ID
     */
    private String rid;
    /**
     * 1 单聊, 2 群聊
     */
    private int type;
    /**
     * 标题
     */
    private String title;
    /**
     * 头像
     */
    private String avatar;
    /**
     * 最后一条消息内容
     */
    private String content;
    /**
     * 最后消息时间(毫秒)
     */
    private long time;
    /**
     * 未读数
     */
    private int unread;
    /**
     * 有人@我
     */
    private boolean isAt;
    /**
     * 置顶
     */
    private boolean makeTop;
    /**
     * 免打扰
     */
    private int makeMute;
    /**
     * 当前登录用户Id
     */
    private String loginUserId;

    /**
     * Arguments arrive by position from MRoomDao.readEntity. For example, the tenth, makeTop,
     * comes from column offset + 9, read as a short and compared with zero.
     */
    public MRoom(Long id, String rid, int type, String title, String avatar, String content, long time, int unread, boolean isAt, boolean makeTop, int makeMute, String loginUserId) {
        this.id = id;
        this.rid = rid;
        this.type = type;
        this.title = title;
        this.avatar = avatar;
        this.content = content;
        this.time = time;
        this.unread = unread;
        this.isAt = isAt;
        this.makeTop = makeTop;
        this.makeMute = makeMute;
        this.loginUserId = loginUserId;
    }

    /**
     * Leaves id null, so MRoomDao inserts with a database-assigned key; unread is 0 and both flags
     * are false.
     */
    public MRoom() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getUnread() {
        return unread;
    }

    /**
     * unread is stored as given, with no lower bound, and MRoomDao binds it unchanged.
     */
    public void setUnread(int unread) {
        this.unread = unread;
    }

    /**
     * MRoomDao.bindValues turns this into 1 for true and 0 for false; getMakeTop is handled the
     * same way.
     */
    public boolean getIsAt() {
        return isAt;
    }

    public void setIsAt(boolean isAt) {
        this.isAt = isAt;
    }

    public boolean getMakeTop() {
        return makeTop;
    }

    public void setMakeTop(boolean makeTop) {
        this.makeTop = makeTop;
    }

    public int getMakeMute() {
        return makeMute;
    }

    /**
     * makeMute is bound and read back as a full int, not reduced to 0 or 1 like makeTop.
     */
    public void setMakeMute(int makeMute) {
        this.makeMute = makeMute;
    }

    public String getLoginUserId() {
        return loginUserId;
    }

    public void setLoginUserId(String loginUserId) {
        this.loginUserId = loginUserId;
    }
}
