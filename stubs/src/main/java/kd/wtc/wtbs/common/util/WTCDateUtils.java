/* Stand-in for the sibling module's date utilities (can't be had): conversions between Date and java.time in the system zone, day arithmetic and formatting. */
package kd.wtc.wtbs.common.util;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;

public class WTCDateUtils {

    private WTCDateUtils() {
    }

    public static Date toDate(LocalDate localDate) {
        return localDate == null ? null : Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public static Date toDate(LocalDateTime localDateTime) {
        return localDateTime == null ? null : Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant());
    }

    public static LocalDate toLocalDate(Date date) {
        return date == null ? null : toLocalDateTime(date).toLocalDate();
    }

    public static LocalDateTime toLocalDateTime(Date date) {
        if (date == null) {
            return null;
        }
        // java.sql.Date has no toInstant, so go through the epoch milliseconds.
        return LocalDateTime.ofInstant(new Date(date.getTime()).toInstant(), ZoneId.systemDefault());
    }

    public static Date add(Date date, int calendarField, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(calendarField, amount);
        return calendar.getTime();
    }

    public static Date addDays(Date date, int days) {
        return add(date, Calendar.DATE, days);
    }

    /** Calendar days from start to end, time of day ignored: the same day gives 0. */
    public static int daysBetween(Date start, Date end) {
        return (int) ChronoUnit.DAYS.between(toLocalDate(start), toLocalDate(end));
    }

    public static String date2Str(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** yyyy-MM-dd */
    public static String format(LocalDate localDate) {
        return localDate == null ? null : localDate.toString();
    }

    /** Today at 00:00:00. */
    public static Date getDayBegin() {
        return toDate(LocalDate.now());
    }

    /** The given day at 00:00:00. */
    public static Date getDayBegin(Date date) {
        return date == null ? null : toDate(toLocalDate(date));
    }

    /** The given day at 00:00:00. */
    public static Date getZeroDate(Date date) {
        return getDayBegin(date);
    }

    /** The given day at 23:59:59 (milliseconds 0). */
    public static Date getDayLastDate(Date date) {
        return date == null ? null : toDate(toLocalDate(date).atTime(23, 59, 59));
    }

    /** Seconds that the ranges [start1, end1] and [start2, end2] share; 0 when they do not overlap. */
    public static long getDateInsectionTimes(Date start1, Date end1, Date start2, Date end2) {
        long start = Math.max(start1.getTime(), start2.getTime());
        long end = Math.min(end1.getTime(), end2.getTime());
        return end > start ? (end - start) / 1000L : 0L;
    }
}
