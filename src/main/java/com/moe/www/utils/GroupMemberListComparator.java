package com.moe.www.utils;

import com.db.model.MGroupMember;
import com.github.promeg.pinyinhelper.Pinyin;

import java.util.Comparator;

/**
 * 群成员按名字首字的拼音首字母排序(与成员列表的字母栏一致): A-Z 在前, 其余为 "#" 排最后.
 */
public class GroupMemberListComparator implements Comparator<MGroupMember> {

    @Override
    public int compare(MGroupMember o1, MGroupMember o2) {
        return FriendListComparator.compareLetter(pinyin(o1.getName()), pinyin(o2.getName()));
    }

    private static String pinyin(String name) {
        return name == null || name.isEmpty() ? null : Pinyin.toPinyin(name.charAt(0));
    }
}
