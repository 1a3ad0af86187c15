package com.quavodor.school.modules.olympiad.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the test dates that the server sends as "yyyy-MM-dd HH:mm:ss" (device time zone).
 * Unparsable input gives "" (or 0 ms).
 */
public class TimeUtils {
    private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** 5 gives "05". */
    public static String getFormattedTimeUnit(long unit) {
        return unit < 10 ? "0" + unit : String.valueOf(unit);
    }

    /** "2024-03-05 10:00:00" gives "05 Mar 2024". */
    public static String getFormattedDate(String date) {
        long millis = dateToMilli(date);
        return millis == 0 ? "" : format(millis, "dd MMM yyyy");
    }

    /** Start and end of a test as "10:00 AM - 11:30 AM". */
    public static String getTestTime(String start, String end) {
        long s = dateToMilli(start), e = dateToMilli(end);
        if (s == 0) {
            return "";
        }
        return format(s, "hh:mm a") + (e == 0 ? "" : " - " + format(e, "hh:mm a"));
    }

    /** A moment as "05 Mar, 10:00 AM". */
    public static String getTestTime(long millis) {
        return format(millis, "dd MMM, hh:mm a");
    }

    public static long dateToMilli(String date) {
        if (date == null) {
            return 0;
        }
        try {
            Date d = new SimpleDateFormat(SERVER_FORMAT, Locale.US).parse(date);
            return d.getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }
}
