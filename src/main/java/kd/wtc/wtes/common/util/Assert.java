/*
 * Argument checks that throw IllegalArgumentException naming the argument and otherwise return the
 * value, so a check can wrap an assignment.
 */
package kd.wtc.wtes.common.util;

/**
 * 参数断言
 */
public final class Assert {
    private Assert() {
    }

    public static <T> T nonNull(T obj, String name) {
        if (obj == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }
        return obj;
    }

    public static String notBlank(String str, String name) {
        // Text made only of whitespace counts as blank.
        if (str == null || str.trim().isEmpty()) {
            throw new IllegalArgumentException(name + " must not be blank");
        }
        return str;
    }
}
