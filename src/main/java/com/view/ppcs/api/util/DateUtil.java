package com.view.ppcs.api.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time formatting for the screens.
 */
public class DateUtil {

    /** Seconds as "mm:ss", or "HH:mm:ss" from one hour on: 65 gives "01:05". */
    public static String secToTime(int seconds) {
        int hours = seconds / 3600, minutes = seconds / 60 % 60, secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    public static String parseDateToStr(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /** The date the text gives in the pattern, or null when it does not parse. */
    public static Date parseStrToDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** This phone's offset from UTC now, in seconds (UTC+8 gives 28800). */
    public static int getTimeZoneDiffSec() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    }
}
