/* Stand-in for the platform's history-entity helper (can't be had): the id a reference field of a row points at. */
package kd.hr.hbp.business.history.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HistoryEntityUtils {
    private HistoryEntityUtils() {
    }

    /** The id of the row referenced by field (a nested row or a bare id), 0 when empty. */
    public static Long getDynamicObjectFieldId(DynamicObject row, String field) {
        return row.getLong(field);
    }
}
