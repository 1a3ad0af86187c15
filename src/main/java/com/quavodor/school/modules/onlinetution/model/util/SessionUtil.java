package com.quavodor.school.modules.onlinetution.model.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Times of live classes. */
public class SessionUtil {

    /** The time (ms since the epoch) in the given date pattern, e.g. "dd MMM yyyy". */
    public static String getDate(long timeInMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeInMillis));
    }

    /** 2 (active) between start and end, 1 (upcoming) before start, else 0 (over). */
    public static int isUpcomingOrActiveSession(long startTime, long endTime) {
        long now = System.currentTimeMillis();
        if (now < startTime) {
            return 1;
        }
        return now <= endTime ? 2 : 0;
    }
}
