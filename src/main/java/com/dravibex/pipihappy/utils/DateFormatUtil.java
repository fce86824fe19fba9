/*
 * Converts between millisecond or second timestamps and text in the default time zone; toLong and
 * toInt turn unparsable text into 0.
 */
package com.dravibex.pipihappy.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtil {

    public static String formatDate(long date) {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(date);
        return sDateFormat.format(curDate);

    }

    /**
     * Returns epoch seconds as a string, or null when user_time does not match yyyy-MM-dd
     * HH:mm:ss.
     */
    public static String getTime(String user_time) {
        String re_time = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = sdf.parse(user_time);
            // 毫秒转换为秒
            re_time = String.valueOf(date.getTime() / 1000);
        } catch (ParseException e) {
        }
        return re_time;
    }

    public static String timestamp2Date(String str_num) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd/HH:mm:ss");
        String date = null;
        // Exactly 13 characters are read as milliseconds and any other length as seconds. Seconds
        // are multiplied by 1000 as a long, so ten-digit values do not overflow int. Unparsable
        // text becomes 0 and formats as the epoch.
        if (str_num.length() == 13) {
            date = sdf.format(new Date(toLong(str_num)));
        } else {
            date = sdf.format(new Date(toInt(str_num) * 1000L));
        }
        return date;
    }

    public static long toLong(String text) {
        long value = 0;
        try {
            value = Long.parseLong(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static int toInt(String text) {
        int value = 0;
        try {
            value = Integer.parseInt(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
}
