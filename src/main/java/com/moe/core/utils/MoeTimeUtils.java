/*
 * Formats a Date relative to now: isToday compares calendar days, and getDateTime picks a label by
 * comparing the date's year, month and day with the current ones.
 */
package com.moe.core.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MoeTimeUtils {


    public static boolean isToday(Date date) {
        Date now_date = new Date();
        // Comparing the yyyyMMdd strings of both dates in the default time zone tests for the same
        // calendar day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String now = sdf.format(now_date);
        return sdf.format(date).equals(now);
    }

    public static String getDateTime(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int days = cal.get(Calendar.DATE);
        int hours = cal.get(Calendar.HOUR_OF_DAY);

        Date now_date = new Date();
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(now_date);
        int year1 = cal1.get(Calendar.YEAR);
        int month1 = cal1.get(Calendar.MONTH);
        int days1 = cal1.get(Calendar.DATE);
        int hours1 = cal1.get(Calendar.HOUR);

        if (year == year1) {//今年内

            if (month == month1) {//本月
                if (days == days1) { //今天
                    // HOUR_OF_DAY 12 or more is afternoon; hh then prints 12-hour time, so 15:05
                    // shows as "下午 03:05".
                    if (hours >= 12) {//下午
                        SimpleDateFormat dateFormat = new SimpleDateFormat("下午 hh:mm");
                        return dateFormat.format(date);
                    } else {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("上午 hh:mm");
                        return dateFormat.format(date);
                    }
                } else if ((days + 1) == days1) {//昨天
                    SimpleDateFormat dateFormat = new SimpleDateFormat("昨天 HH:mm");
                    return dateFormat.format(date);
                } else if (days + 2 == days1) {//前天
                    SimpleDateFormat dateFormat = new SimpleDateFormat("前天 HH:mm");
                    return dateFormat.format(date);
                } else {

                    // Other days, including later dates this month, print month and day with
                    // 24-hour time, as in "3月3日 14:07".
                    SimpleDateFormat dateFormat = new SimpleDateFormat("M月d日 HH:mm");
                    return dateFormat.format(date);

                }
            } else {

                SimpleDateFormat dateFormat = new SimpleDateFormat("M月d日 HH:mm");
                return dateFormat.format(date);
            }
        } else {
            // Earlier or later years use the same pattern, which leaves out the year.
            SimpleDateFormat dateFormat = new SimpleDateFormat("M月d日 HH:mm");
            return dateFormat.format(date);

        }

    }


}
