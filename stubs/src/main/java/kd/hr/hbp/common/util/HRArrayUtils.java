/* Stand-in for the platform's array helper (can't be had): a copy of an array with one element inserted. */
package kd.hr.hbp.common.util;

import java.util.Arrays;

public class HRArrayUtils {
    private HRArrayUtils() {
    }

    public static <T> T[] insertElement(T[] array, int index, T element) {
        T[] out = Arrays.copyOf(array, array.length + 1);
        System.arraycopy(array, index, out, index + 1, array.length - index);
        out[index] = element;
        return out;
    }
}
