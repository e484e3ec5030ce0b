/*
 * Formats epoch-millisecond times with SimpleDateFormat, defaulting to yyyy-MM-dd HH:mm, and
 * passes today checks to MoeTimeUtils.
 */
package com.moe.core.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm";

    public static String format(String pattern, long time) {
        // A new formatter per call, using the default locale and time zone.
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    public static String format(long time) {
        return format(DEFAULT_PATTERN, time);
    }

    /**
     * 是否是今天.
     */
    public static boolean isToday(Date date) {
        return MoeTimeUtils.isToday(date);
    }
}
