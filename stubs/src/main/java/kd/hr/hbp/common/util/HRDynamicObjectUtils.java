/* Stand-in for the platform's row helper (can't be had): copies the properties of one row into another. */
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HRDynamicObjectUtils {
    private HRDynamicObjectUtils() {
    }

    /** Copies every property but the id, deeply, so target becomes a new row with source's values. */
    public static void copy(DynamicObject source, DynamicObject target) {
        source.values().forEach((name, value) -> {
            if (!"id".equals(name)) {
                target.set(name, DynamicObject.copyValue(value));
            }
        });
    }
}
