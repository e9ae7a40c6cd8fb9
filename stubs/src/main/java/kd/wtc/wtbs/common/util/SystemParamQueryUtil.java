/* Stand-in for the sibling module's system-parameter lookup (can't be had): values come from Java system properties ("<app>.<key>" for app parameters, "wtes.defaultTiePlanId" for the default tie plan); unset, an app parameter is an unticked box (false) and the default plan id is 0 (none). */
package kd.wtc.wtbs.common.util;

public class SystemParamQueryUtil {

    private SystemParamQueryUtil() {
    }

    public static long getDefaultTiePlanId() {
        String value = System.getProperty("wtes.defaultTiePlanId");
        return value == null || value.trim().isEmpty() ? 0L : Long.parseLong(value.trim());
    }

    public static Object getValueByAppNumAndKey(String appNum, String key) {
        String value = System.getProperty(appNum + "." + key);
        if (value == null || "false".equalsIgnoreCase(value.trim())) {
            return Boolean.FALSE;
        }
        if ("true".equalsIgnoreCase(value.trim())) {
            return Boolean.TRUE;
        }
        return value;
    }
}
