/*
 * Turns an epoch-millisecond time into a short label, using the device's local time zone and
 * locale.
 */
package com.lorrolor.nttools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public class TimeTool {

    /**
     * Today gives the time of day ("09:05"), yesterday "昨天 09:05", anything earlier the date ("2026-12-01").
     */
    public static String formatDateTime_YT(long time) {
        // Truncated to today's local midnight. It is the boundary for "today", and one day less is
        // the boundary for "yesterday".
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        String hm = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
        // Times after now also count as today and show only the time of day.
        if (time >= day.getTimeInMillis()) {
            return hm;
        }
        // Calendar.add rolls across month and year ends. For example, a time at 23:30 on the
        // previous day gives the yesterday prefix plus "23:30".
        day.add(Calendar.DAY_OF_MONTH, -1);
        if (time >= day.getTimeInMillis()) {
            return "昨天 " + hm;
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
    }
}
