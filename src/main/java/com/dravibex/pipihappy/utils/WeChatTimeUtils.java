/*
 * Formats a chat timestamp relative to the current time, using the default time zone and locale.
 * Today shows the time of day, and yesterday gets a label. Other days in the same week show the
 * weekday name. Other dates this year show month and day, and older years also show the year.
 * Every form except the yesterday and weekday ones puts a period-of-day word before the 24-hour
 * time.
 */
package com.dravibex.pipihappy.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 聊天消息时间的展示格式
 */
public class WeChatTimeUtils {
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus 1, since SUNDAY is 1. Only the Monday to Saturday
     * entries are ever read.
     */
    static String[] dayNames = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    public static String getNewChatTime(long timestamp) {
        String result;
        Calendar todayCalendar = Calendar.getInstance();
        Calendar otherCalendar = Calendar.getInstance();
        otherCalendar.setTimeInMillis(timestamp);
        String timeFormat;
        String yearTimeFormat;
        String am_pm;
        int hour = otherCalendar.get(Calendar.HOUR_OF_DAY);
        // Sorts the hour into five periods: 0-5, 6-11, exactly 12, 13-17 and 18-23. The word is
        // placed before HH, so 14:30 shows as the afternoon word followed by 14:30.
        if (hour >= 0 && hour < 6) {
            am_pm = "凌晨";
        } else if (hour >= 6 && hour < 12) {
            am_pm = "早上";
        } else if (hour == 12) {
            am_pm = "中午";
        } else if (hour > 12 && hour < 18) {
            am_pm = "下午";
        } else if (hour >= 18) {
            am_pm = "晚上";
        } else {
            am_pm = "";
        }
        timeFormat = "M月d日 " + am_pm + "HH:mm";
        yearTimeFormat = "yyyy年M月d日 " + am_pm + "HH:mm";
        if (todayCalendar.get(Calendar.YEAR) == otherCalendar.get(Calendar.YEAR)) {
            int todayMonth = todayCalendar.get(Calendar.MONTH);
            int otherMonth = otherCalendar.get(Calendar.MONTH);
            if (todayMonth == otherMonth)//表示是同一个月
            {
                int dayDiff = todayCalendar.get(Calendar.DAY_OF_MONTH)
                        - otherCalendar.get(Calendar.DAY_OF_MONTH);
                // dayDiff is today's day of month minus the message's day of month. A future
                // message gives a negative value and, like a gap of more than six days, falls to
                // the month-and-day default.
                switch (dayDiff) {
                    case 0:
                        result = am_pm + getHourAndMin(timestamp);
                        break;
                    case 1:
                        result = "昨天 " + getHourAndMin(timestamp);
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        int otherWeekOfMonth = otherCalendar.get(Calendar.WEEK_OF_MONTH);
                        int todayWeekOfMonth = todayCalendar.get(Calendar.WEEK_OF_MONTH);
                        // WEEK_OF_MONTH follows the default locale's first day of the week.
                        // Example: today is the 15th and a message came Monday the 13th at 09:05.
                        // dayDiff is 2, and if the weeks match the result is dayNames[1] plus
                        // 09:05.
                        if (otherWeekOfMonth == todayWeekOfMonth)//表示是同一周
                        {
                            int dayOfWeek = otherCalendar.get(Calendar.DAY_OF_WEEK);
                            // A Sunday in the same week falls back to the month-and-day format.
                            if (dayOfWeek != Calendar.SUNDAY)//判断是不是星期日
                            {
                                result = dayNames[dayOfWeek - 1] + getHourAndMin(timestamp);
                            } else {
                                result = getTime(timestamp, timeFormat);
                            }
                        } else {
                            result = getTime(timestamp, timeFormat);
                        }
                        break;
                    default:
                        result = getTime(timestamp, timeFormat);
                        break;
                }
            } else {
                result = getTime(timestamp, timeFormat);
            }

        } else {
            result = getYearTime(timestamp, yearTimeFormat);
        }
        return result;
    }


    /**
     * 获取小时：分钟
     *
     * @param time
     * @return
     */
    public static String getHourAndMin(long time) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(new Date(time));
    }


    public static String getTime(long time, String timeFormat) {
        SimpleDateFormat format = new SimpleDateFormat(timeFormat);
        return format.format(new Date(time));
    }


    public static String getYearTime(long time, String yearTimeFormat) {
        SimpleDateFormat format = new SimpleDateFormat(yearTimeFormat);
        return format.format(new Date(time));
    }
}
