package com.dorrezo.reader.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts shown to the user.
 */
public class TimeUtils {

    /**
     * @param then a moment, in seconds
     * @param now  the current time, in seconds
     * @return how long ago {@code then} was: 刚刚, N分钟前, N小时前, N天前, or its date after 30 days
     */
    public static String formatTimeSpan(long then, long now) {
        long span = now - then;
        if (span < 60) {
            return "刚刚";
        } else if (span < 3600) {
            return span / 60 + "分钟前";
        } else if (span < 86400) {
            return span / 3600 + "小时前";
        } else if (span < 30 * 86400L) {
            return span / 86400 + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(then * 1000));
    }

    /**
     * @return the clock time, HH:mm
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
    }
}
