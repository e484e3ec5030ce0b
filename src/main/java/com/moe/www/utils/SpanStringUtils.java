package com.moe.www.utils;

import java.util.regex.Pattern;

/**
 * 文本校验
 */
public class SpanStringUtils {

    private static final Pattern NORMAL_CHAR = Pattern.compile("^[a-zA-Z0-9\\u4E00-\\u9FA5]+$");

    /**
     * 只含中文、英文、数字时返回true，含其他字符（符号、空格、表情等）返回false
     */
    public static boolean hasOnlyNormalChars(String str) {
        return NORMAL_CHAR.matcher(str).matches();
    }
}
