/*
 * Friend record kept in the local database and passed between Android components as a Parcelable.
 * writeToParcel writes the fields in a fixed order. The protected Parcel constructor, reached
 * through CREATOR, reads them back in that same order. The row id is a boxed Long and may be null.
 * MFriendService.save copies a stored friend's row id onto the entity before writing it.
 */
package com.db.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MFriend implements Parcelable {
    /**
     * ID
     */
    private Long id;
    /**
     * 好友ID
     */
    private String fid;
    /**
     * 好友显示名称
     */
    private String nickname;
    /**
     * 好友头像
     */
    private String avatar;
    /**
     * 好友名字首字母
     */
    private String firstLetter;
    /**
     * 好友备注
     */
    private String alias;
    /**
     * 当前登录用户Id
     */
    private String loginUserId;


    public MFriend(Long id, String fid, String nickname, String avatar, String firstLetter, String alias, String loginUserId) {
        this.id = id;
        this.fid = fid;
        this.nickname = nickname;
        this.avatar = avatar;
        this.firstLetter = firstLetter;
        this.alias = alias;
        this.loginUserId = loginUserId;
    }

    /**
     * ModelParser.parse uses this and then fills only fid, nickname, avatar and first letter, so
     * id, alias and loginUserId stay null.
     */
    public MFriend() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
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

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getLoginUserId() {
        return loginUserId;
    }

    public void setLoginUserId(String loginUserId) {
        this.loginUserId = loginUserId;
    }

    @Override
    public String toString() {
        return "MFriend{" +
                "id=" + id +
                ", fid='" + fid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", firstLetter='" + firstLetter + '\'' +
                ", alias='" + alias + '\'' +
                ", loginUserId='" + loginUserId + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags the value with its type, so a null id survives the round trip;
        // writeString also carries null strings.
        dest.writeValue(this.id);
        dest.writeString(this.fid);
        dest.writeString(this.nickname);
        dest.writeString(this.avatar);
        dest.writeString(this.firstLetter);
        dest.writeString(this.alias);
        dest.writeString(this.loginUserId);
    }

    /**
     * Must read in exactly the order writeToParcel writes; swapping any two reads shifts every
     * later field. The id comes back through readValue and a cast, so null is restored as null.
     */
    protected MFriend(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.fid = in.readString();
        this.nickname = in.readString();
        this.avatar = in.readString();
        this.firstLetter = in.readString();
        this.alias = in.readString();
        this.loginUserId = in.readString();
    }

    /**
     * Factory the Parcel machinery calls to rebuild single instances and typed arrays of them.
     */
    public static final Parcelable.Creator<MFriend> CREATOR = new Parcelable.Creator<MFriend>() {
        @Override
        public MFriend createFromParcel(Parcel source) {
            return new MFriend(source);
        }

        @Override
        public MFriend[] newArray(int size) {
            return new MFriend[size];
        }
    };
}
