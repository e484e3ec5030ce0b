/*
 * Describes one list row that is either a letter heading, a friend or a group member, recorded in
 * type. Each build method pairs the matching constructor with its ITEM_TYPE constant. friendId
 * holds the friend's fid or the member's mid, so rows of both kinds share one key. isChecked and
 * isAlreadyMember carry selection state and stay false until set.
 */
package com.moe.www.fragment.home.model;

import com.db.model.MFriend;
import com.db.model.MGroupMember;

public class FriendMoedl4Group {

     public static final int ITEM_TYPE_LETTER = 1;
     public static final int ITEM_TYPE_FRIEND = 2;
     public static final int ITEM_TYPE_GROUP_MEMBER = 3;
    /**
     * Only the object matching the constructor used is set; the other stays null, and both stay
     * null for a letter row.
     */
    MFriend mFriend;
    MGroupMember groupMember;
    boolean isAlreadyMember;
    boolean isChecked;
    String friendId;
    int type;
    String showLetter;

    /**
     * Constructors leave type at 0, which matches no ITEM_TYPE constant, so the build methods are
     * the way to get a typed row.
     */
    public FriendMoedl4Group( String l) {
        showLetter = l;
    }

    /**
     * f must not be null, since its id is read here.
     */
    public FriendMoedl4Group(MFriend f) {
        this.mFriend = f;
        this.friendId = f.getFid();
    }
    public FriendMoedl4Group(MGroupMember f) {
        this.groupMember = f;
        this.friendId = f.getMid();
    }

    public static FriendMoedl4Group buildLetterModel(String s){
        FriendMoedl4Group model = new FriendMoedl4Group(s);
        model.setType(ITEM_TYPE_LETTER);
        return model;
    }
    public static FriendMoedl4Group buildFriendModel(MFriend mf){
        FriendMoedl4Group model = new FriendMoedl4Group(mf);
        model.setType(ITEM_TYPE_FRIEND);
        return model;
    }
    public static FriendMoedl4Group buildMemberModel(MGroupMember mf){
        FriendMoedl4Group model = new FriendMoedl4Group(mf);
        model.setType(ITEM_TYPE_GROUP_MEMBER);
        return model;
    }



    public String getShowLetter() {
        return showLetter;
    }

    public void setShowLetter(String showLetter) {
        this.showLetter = showLetter;
    }

    public boolean isAlreadyMember() {
        return isAlreadyMember;
    }
    public void setAlreadyMember(boolean alreadyMember) {
        isAlreadyMember = alreadyMember;
    }
    public boolean isChecked() {
        return isChecked;
    }
    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public MFriend getmFriend() {
        return mFriend;
    }

    public void setmFriend(MFriend mFriend) {
        this.mFriend = mFriend;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public MGroupMember getGroupMember() {
        return groupMember;
    }

    public void setGroupMember(MGroupMember groupMember) {
        this.groupMember = groupMember;
    }

    /**
     * Prints only the selection state and id, ending with a newline so a printed list shows
     * roughly one row per line.
     */
    @Override
    public String toString() {
        return "FriendMoedl4Group{" +
                "isChecked=" + isChecked +
                ", friendId='" + friendId + '\'' +
                '}'+'\n';
    }
}
