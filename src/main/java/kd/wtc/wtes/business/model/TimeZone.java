/*
 * Wraps a single time zone id set at construction.
 */
package kd.wtc.wtes.business.model;

/** 考勤档案在某生效日期起的时区(wtp_attfilebase: timezone.id) */
public class TimeZone {
    private final long id;

    public TimeZone(long id) {
        this.id = id;
    }
}
