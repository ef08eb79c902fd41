package com.lanvivio.yixueyingxiang.app.framework.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日期时间工具类: formats the server's time strings for display, in the device's time zone.
 */
public class DateTimeUtil {
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String SHOW_DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm";
    private static final String SHOW_DATE_PATTERN = "yyyy-MM-dd";

    /**
     * Date, optional time with optional fraction, optional zone: "2017-05-12T10:20:30.123456+08:00",
     * "2017-05-12T02:20:30Z", "2017-05-12 10:20:30", "2017-05-12".
     */
    private static final Pattern TIME_PATTERN = Pattern.compile(
            "(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:[T ](\\d{1,2}):(\\d{1,2})(?::(\\d{1,2})(?:\\.(\\d+))?)?)?\\s*(Z|[+-]\\d{2}:?\\d{2})?");

    public static String formatCurrentTime(String pattern) {
        // The output uses the device's default locale.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /**
     * e.g. "2017-05-12 10:20:30"
     */
    public static String formatDateTime(long millis) {
        return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * An ISO 8601 time of the REST api, shown as "yyyy-MM-dd HH:mm".
     */
    public static String formatIso(String time) {
        return format(time, SHOW_DATE_TIME_PATTERN);
    }

    /**
     * A time of the json api ("yyyy-MM-dd HH:mm:ss", or ISO 8601), shown as "yyyy-MM-dd HH:mm".
     */
    public static String formatJson(String time) {
        return format(time, SHOW_DATE_TIME_PATTERN);
    }

    /**
     * An ISO 8601 time shown as its date only, "yyyy-MM-dd".
     */
    public static String formatSimpleIso(String time) {
        return format(time, SHOW_DATE_PATTERN);
    }

    /**
     * Text that cannot be read as a time is returned unchanged, null as "".
     */
    private static String format(String time, String pattern) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        // Surrounding spaces are cut off because matches() must match the whole text.
        Date date = parse(time.trim());
        if (date == null) {
            return time;
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * A time without zone is taken as local time.
     */
    private static Date parse(String time) {
        Matcher m = TIME_PATTERN.matcher(time);
        if (!m.matches()) {
            return null;
        }
        // Missing time parts become 0, so a bare date means midnight. For example, "2017-05-12"
        // becomes "2017-05-12 0:0:0".
        String text = String.format(Locale.US, "%s-%s-%s %s:%s:%s",
                m.group(1), m.group(2), m.group(3),
                m.group(4) == null ? "0" : m.group(4),
                m.group(5) == null ? "0" : m.group(5),
                m.group(6) == null ? "0" : m.group(6));
        // The single letters take one or two digits, as the regex allows. Non-lenient parsing
        // rejects values such as month 13 or day 32, and the caller then shows the text unchanged.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d H:m:s", Locale.US);
        format.setLenient(false);
        String zone = m.group(8);
        if (zone != null) {
            // "Z" is UTC. "+08:00" becomes "GMT+08:00" and "+0800" becomes "GMT+0800"; TimeZone
            // accepts both forms. With no zone the device's zone applies.
            format.setTimeZone(TimeZone.getTimeZone("Z".equals(zone) ? "GMT" : "GMT" + zone));
        }
        try {
            Date date = format.parse(text);
            String fraction = m.group(7);
            if (fraction != null) {
                // only the milliseconds of the fraction count
                String millis = (fraction + "00").substring(0, 3);
                date = new Date(date.getTime() + Integer.parseInt(millis));
            }
            return date;
        } catch (ParseException e) {
            return null;
        }
    }
}
