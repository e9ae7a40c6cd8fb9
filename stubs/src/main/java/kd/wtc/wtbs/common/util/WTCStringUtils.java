/* Stand-in for the sibling module's string utilities (can't be had): emptiness test and length-capped substring. */
package kd.wtc.wtbs.common.util;

public class WTCStringUtils {

    private WTCStringUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /** The first maxLength characters of str; shorter or null strings come back unchanged. */
    public static String subStr(String str, int maxLength) {
        if (str == null || str.length() <= maxLength) {
            return str;
        }
        return str.substring(0, maxLength);
    }
}
