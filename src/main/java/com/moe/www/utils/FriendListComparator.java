package com.moe.www.utils;

import com.db.model.MFriend;

import java.util.Comparator;

/**
 * 好友按首字母排序: A-Z 在前, 其余(数字, 符号, 空)归为 "#" 排最后. 同字母保持原顺序.
 */
public class FriendListComparator implements Comparator<MFriend> {

    @Override
    public int compare(MFriend o1, MFriend o2) {
        return compareLetter(o1.getFirstLetter(), o2.getFirstLetter());
    }

    /**
     * 首字母大写后在 A-Z 内的原样返回, 否则为 "#".
     */
    static String letter(String first) {
        if (first == null || first.isEmpty()) {
            return "#";
        }
        char c = Character.toUpperCase(first.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    static int compareLetter(String first1, String first2) {
        String l1 = letter(first1);
        String l2 = letter(first2);
        if (l1.equals(l2)) {
            return 0;
        }
        if ("#".equals(l1)) {
            return 1;
        }
        if ("#".equals(l2)) {
            return -1;
        }
        return l1.compareTo(l2);
    }
}
