/*
 * Turns second and millisecond timestamps into the Chinese-labelled strings the screens show, all
 * through one private format helper.
 */
package com.lanlatra.him.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化。Times are in seconds unless the parameter is named ms.
 */
public class TimeUtils {

    public static long currentSecond() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * 剩余时间，例如 "剩余2小时5分钟"。Minutes are rounded up, so 30 s left shows 1 minute.
     */
    public static String getRemainCHZ(long second) {
        // For example, 7530 s gives 126 minutes and 2 hours, so 剩余2小时6分钟; 90000 s gives 1500
        // minutes, 25 hours and 1 day, so 剩余1天1小时. A negative input shows 0 minutes.
        long minute = Math.max(0, (second + 59) / 60);
        long hour = minute / 60;
        long day = hour / 24;
        if (day > 0) {
            return "剩余" + day + "天" + hour % 24 + "小时";
        }
        if (hour > 0) {
            return "剩余" + hour + "小时" + minute % 60 + "分钟";
        }
        return "剩余" + minute + "分钟";
    }

    /**
     * 日期，例如 "2015-03-08"
     */
    public static String getDate(Long second) {
        // Seconds are multiplied by 1000 because Date takes milliseconds.
        return format("yyyy-MM-dd", second * 1000);
    }

    /**
     * 过去的时间，例如 "刚刚"、"3分钟前"、"2小时前"、"5天前"
     */
    public static String getPastTime(Long second) {
        // For example, 150 s ago gives 2分钟前 and 7200 s ago gives 2小时前; a time in the future gives
        // a negative past, which shows as 刚刚.
        long past = currentSecond() - second;
        if (past < 60) {
            return "刚刚";
        }
        if (past < 3600) {
            return past / 60 + "分钟前";
        }
        if (past < 86400) {
            return past / 3600 + "小时前";
        }
        return past / 86400 + "天前";
    }

    /**
     * 会话列表时间：今天显示 "HH:mm"，更早显示 "MM-dd"
     */
    public static String getConversationTime(long second) {
        long ms = second * 1000;
        return isToday(ms) ? format("HH:mm", ms) : format("MM-dd", ms);
    }

    /**
     * 元事件发布时间，例如 "03-08 14:20"
     */
    public static String getEventSenderTime(long ms) {
        return format("MM-dd HH:mm", ms);
    }

    /**
     * 聊天消息时间：今天显示 "HH:mm"，更早显示 "MM-dd HH:mm"
     */
    public static String getMessageTime(long second) {
        long ms = second * 1000;
        return isToday(ms) ? format("HH:mm", ms) : format("MM-dd HH:mm", ms);
    }

    /**
     * 保存图片用的文件名，例如 "20150308_142005"
     */
    public static String getPictureTime(long ms) {
        return format("yyyyMMdd_HHmmss", ms);
    }

    private static boolean isToday(long ms) {
        // Compares calendar days in the default time zone, so 23:59 yesterday and 00:01 today
        // count as different days though they are two minutes apart.
        return format("yyyyMMdd", ms).equals(format("yyyyMMdd", System.currentTimeMillis()));
    }

    private static String format(String pattern, long ms) {
        // A new SimpleDateFormat per call, since one instance is not safe to share between
        // threads; Locale.CHINA fixes the symbols while the time zone stays the device's.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(ms));
    }
}
