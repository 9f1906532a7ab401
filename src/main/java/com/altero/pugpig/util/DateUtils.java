package com.altero.pugpig.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date parsing for HTTP headers and for feeds.
 */
public class DateUtils {
    private static final String[] HTTPFormats = {
            "EEE, dd MMM yyyy HH:mm:ss zzz",   // RFC 1123
            "EEEE, dd-MMM-yy HH:mm:ss zzz",    // RFC 850
            "EEE MMM d HH:mm:ss yyyy"          // asctime
    };

    private static Date parse(String string, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return format.parse(string);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Parses an HTTP date in any of the three forms HTTP allows. Null when none fits.
     */
    public static Date dateWithHTTPDTFString(String string) {
        if (string == null)
            return null;
        for (String pattern : HTTPFormats) {
            Date date = parse(string.trim(), pattern);
            if (date != null)
                return date;
        }
        return null;
    }

    /**
     * Parses an ISO 8601 date, with or without time, fraction and zone (no zone means UTC).
     */
    public static Date dateWithISO8601String(String string) {
        if (string == null)
            return null;
        String s = string.trim();
        if (s.endsWith("Z") || s.endsWith("z"))
            s = s.substring(0, s.length() - 1) + "+0000";
        else if (s.matches(".*T.*[+-]\\d\\d:\\d\\d$"))
            s = s.substring(0, s.length() - 3) + s.substring(s.length() - 2);
        s = s.replaceFirst("(T\\d\\d:\\d\\d:\\d\\d)\\.\\d+", "$1");
        String[] patterns = { "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mmZ", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd" };
        for (String pattern : patterns) {
            Date date = parse(s, pattern);
            if (date != null)
                return date;
        }
        return null;
    }
}
