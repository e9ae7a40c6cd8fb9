/* Stand-in for the platform's date helper (can't be had): the system time zone is the JVM default. */
package kd.bos.service;

import java.util.TimeZone;

public class KDDateUtils {
    private KDDateUtils() {
    }

    public static TimeZone getSysTimeZone() {
        return TimeZone.getDefault();
    }
}
