/*
 * Formats and compares edition dates using three shared SimpleDateFormat instances.
 * SimpleDateFormat keeps mutable state, so every use is wrapped in a lock on the class. The first
 * two formats use a UK locale, and the ISO one uses the default locale and time zone.
 */
package uk.co.tellelio.kindlefire.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    private static final DateFormat accessibilityDateFormat = new SimpleDateFormat("EEEE dd MMMM yyyy", Locale.UK);
    private static final DateFormat analyticsDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.UK);
    private static final DateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    private DateUtils() {
    }

    /**
     * Returns true only when currentDate is strictly later than updatedDate. An updated date one
     * day before the current one gives true, and the same day gives false. A string that cannot be
     * parsed throws; the error is printed and the result is false.
     */
    public static boolean compareEditionDates(String updatedDate, String currentDate) {
        boolean areDifferent = false;
        try {
            Date updateDateTemp;
            Date currentDateTemp;
            synchronized (DateUtils.class) {
                updateDateTemp = analyticsDateFormat.parse(updatedDate);
                currentDateTemp = analyticsDateFormat.parse(currentDate);
            }
            if (currentDateTemp.after(updateDateTemp)) {
                areDifferent = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return areDifferent;
    }

    public static String formatDateISO_8601(Date date) {
        synchronized (DateUtils.class) {
            return isoDateFormat.format(date);
        }
    }

    public static String getEditionAccessibilityFormattedDate(Date editionDate) {
        synchronized (DateUtils.class) {
            return accessibilityDateFormat.format(editionDate);
        }
    }

    public static String getEditionAnalyticsFormattedDate(Date editionDate) {
        synchronized (DateUtils.class) {
            return analyticsDateFormat.format(editionDate);
        }
    }

    /**
     * Uses a Calendar in the default time zone. A null date gives false.
     */
    public static boolean isSunday(Date date) {
        Calendar cal = Calendar.getInstance();
        if (date != null) {
            cal.setTime(date);
            if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                return true;
            }
        }
        return false;
    }
}
