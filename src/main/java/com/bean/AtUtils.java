/*
 * Converts mention tokens of the form [#id|name] between stored text and shown text. atContent
 * turns every token into "@name", and convertAt puts a token back in place of the first matching
 * name. Both get the name from showName, which maps the at-all token to its own display string.
 */
package com.bean;

import android.text.TextUtils;

import com.moe.www.MOEApplication;
import com.moe.www.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @ 提及标记 [#id|name] 的转换.
 */
public class AtUtils {

    /**
     * Matches "[#", then text with no brackets or bars, a bar, then any text up to "]", so the
     * name part may itself contain bars.
     */
    private static final Pattern AT_TOKEN = Pattern.compile("\\[#[^\\[\\]|]*\\|[^\\]]*\\]");

    /**
     * 标记在输入框里显示的名字: 最后一个 | 之后到 ] 之前; @所有人 标记显示 string_at_all_show.
     */
    private static String showName(String token) {
        if (TextUtils.equals(MOEApplication.application.getString(R.string.string_at_all_rule), token)) {
            return MOEApplication.application.getString(R.string.string_at_all_show);
        }
        // Takes the text after the last bar and drops the closing bracket, so "[#7|a|b]" gives
        // "b"; the token must end in "]".
        return token.substring(token.lastIndexOf('|') + 1, token.length() - 1);
    }

    /**
     * 把消息里第一次出现的显示名换回标记 token, 找不到则原样返回.
     */
    public static String convertAt(String token, String msg) {
        String name = showName(token);
        int index = msg.indexOf(name);
        if (index < 0) {
            return msg;
        }
        // Only the first occurrence is replaced: token "[#7|Tom]" with "hi Tom" gives "hi
        // [#7|Tom]".
        return msg.substring(0, index) + token + msg.substring(index + name.length());
    }

    /**
     * 把内容里的每个标记换成 "@显示名".
     */
    public static String atContent(String content) {
        Matcher matcher = AT_TOKEN.matcher(content);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            // quoteReplacement keeps a "$" or "\" in a name literal; "[#7|Tom] hi" becomes "@Tom
            // hi".
            matcher.appendReplacement(sb, Matcher.quoteReplacement("@" + showName(matcher.group())));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
