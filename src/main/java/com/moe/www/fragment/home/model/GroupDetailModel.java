/*
 * Holds one row of a group detail list, chosen by type: a member, the group's settings row, or the
 * add or delete entry. The static builders fill only the fields their row kind uses and leave the
 * rest null or false. The class is Parcelable, so rows can travel through a Bundle or Intent.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.moe.www.fragment.home.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.db.model.MGroup;
import com.db.model.MGroupMember;

import java.util.ArrayList;
import java.util.List;

public class GroupDetailModel implements Parcelable {

    public  static final int ITEM_TYPE_MEMBER = 1;
    public  static final int ITEM_TYPE_DETAIL = 2;
    public  static final int ITEM_TYPE_ADD = 3;
    public  static final int ITEM_TYPE_DELETE = 4;

    /**
     * member is not written to the parcel, so a row rebuilt from a parcel has member null and
     * keeps only the copied memberId and memberName.
     */
    private MGroupMember member;
    private boolean banned;
    private String memberFristPy;
    private boolean isBannedAddFriend;
    private String announce;
    private String memberName;
    private String memberId;
    int type;
    boolean isMuteOn;
    private String groupName;
    private String groupId;

    /**
     * The two-argument form also copies the group's bannedAddFriend flag, so g must be non-null.
     * memberId is assigned directly because it has no setter.
     */
    public static GroupDetailModel build(MGroupMember m,MGroup g){
        GroupDetailModel model = new GroupDetailModel();
        model.setType(ITEM_TYPE_MEMBER);
        model.memberId = m.getMid();
        model.setMemberName(m.getName());
        model.setGroupId(m.getGid());
        model.setBannedAddFriend(g.getBannedAddFriend());
        model.setMember(m);
        return model;
    }
    /**
     * This form leaves isBannedAddFriend false.
     */
    public static GroupDetailModel build(MGroupMember m){
        GroupDetailModel model = new GroupDetailModel();
        model.setType(ITEM_TYPE_MEMBER);
        model.memberId = m.getMid();
        model.setMemberName(m.getName());
        model.setGroupId(m.getGid());
        model.setMember(m);
        return model;
    }
    /**
     * The settings row carries the group's name, id, banned flag and announcement, but no member
     * data.
     */
    public static GroupDetailModel buildSettingItem(MGroup g){
        GroupDetailModel model = new GroupDetailModel();
        model.setGroupName(g.getName());
        model.setGroupId(g.getGid());
        model.setBanned(g.getBanned());
        model.setAnnounce(g.getAnnouncement());
        model.setType(ITEM_TYPE_DETAIL);
        return model;
    }
    /**
     * Returns a new two-element list with add first and delete second, so a caller appending it
     * gets them in that order.
     */
    public static List<GroupDetailModel> buildAddAndDelItem(){
        List<GroupDetailModel> models = new ArrayList<>();

        GroupDetailModel add = new GroupDetailModel();
        add.setType(ITEM_TYPE_ADD);
        GroupDetailModel del = new GroupDetailModel();
        del.setType(ITEM_TYPE_DELETE);

        models.add(add);
        models.add(del);
        return models;
    }


    public MGroupMember getMember() {
        return member;
    }

    public void setMember(MGroupMember member) {
        this.member = member;
    }

    public boolean isBanned() {
        return banned;
    }

    public void setBanned(boolean banned) {
        this.banned = banned;
    }

    public String getMemberFristPy() {
        return memberFristPy;
    }

    public void setMemberFristPy(String memberFristPy) {
        this.memberFristPy = memberFristPy;
    }

    public boolean isBannedAddFriend() {
        return isBannedAddFriend;
    }

    public void setBannedAddFriend(boolean bannedAddFriend) {
        isBannedAddFriend = bannedAddFriend;
    }

    public String getAnnounce() {
        return announce;
    }

    public void setAnnounce(String announce) {
        this.announce = announce;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getMemberId() {
        return memberId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupId() {
        return groupId;
    }
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
    /**
     * 0, because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor exactly: type, isMuteOn, groupName,
        // groupId, banned, memberId, memberName, announce, memberFristPy, isBannedAddFriend. A new
        // field goes in at the same position in both.
        dest.writeInt(this.type);
        // Booleans travel as one byte, 1 or 0; for example, banned true writes 1, and the reader
        // turns it back into true with != 0.
        dest.writeByte(this.isMuteOn ? (byte) 1 : (byte) 0);
        dest.writeString(this.groupName);
        dest.writeString(this.groupId);
        dest.writeByte(this.banned ? (byte) 1 : (byte) 0);
        dest.writeString(this.memberId);
        dest.writeString(this.memberName);
        dest.writeString(this.announce);
        dest.writeString(this.memberFristPy);
        dest.writeByte(this.isBannedAddFriend ? (byte) 1 : (byte) 0);
    }

    /**
     * Used by the builders; type stays 0 until setType is called.
     */
    public GroupDetailModel() { }

    /**
     * Reads in the order writeToParcel wrote; one mismatch shifts every later read onto the wrong
     * field.
     */
    protected GroupDetailModel(Parcel in) {
        this.type = in.readInt();
        this.isMuteOn = in.readByte() != 0;
        this.groupName = in.readString();
        this.groupId = in.readString();
        this.banned = in.readByte() != 0;
        this.memberId = in.readString();
        this.memberName = in.readString();
        this.announce = in.readString();
        this.memberFristPy = in.readString();
        this.isBannedAddFriend = in.readByte() != 0;
    }

    /**
     * Lets the framework rebuild rows from a parcel; newArray creates typed arrays of this class.
     */
    public static final Parcelable.Creator<GroupDetailModel> CREATOR = new Parcelable.Creator<GroupDetailModel>() {
        @Override
        public GroupDetailModel createFromParcel(Parcel source) {
            return new GroupDetailModel(source);
        }

        @Override
        public GroupDetailModel[] newArray(int size) {
            return new GroupDetailModel[size];
        }
    };
}
