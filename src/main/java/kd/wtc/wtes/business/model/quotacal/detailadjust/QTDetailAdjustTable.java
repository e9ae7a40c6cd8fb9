/*
 * Indexes quota detail adjustments by file bo id at construction, and keeps the map of conversion
 * flags per detail as it was passed in.
 */
package kd.wtc.wtes.business.model.quotacal.detailadjust;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本次核算的额度过程调整: 按考勤档案bid分组的调整记录, 以及按明细bid记录的离职交接折算标记
 */
public class QTDetailAdjustTable {
    private final Map<Long, List<QTDetailAdjust>> adjustsByAttFileBoId = new HashMap<>(16);
    private Map<Long, Boolean> detailConvertById;

    public QTDetailAdjustTable(List<QTDetailAdjust> qtDetailAdjusts, Map<Long, Boolean> detailConvertById) {
        // A null list leaves the index empty. Records keep their input order within each file bo.
        if (qtDetailAdjusts != null) {
            for (QTDetailAdjust qtDetailAdjust : qtDetailAdjusts) {
                adjustsByAttFileBoId.computeIfAbsent(qtDetailAdjust.getAttFileBoId(), k -> new ArrayList<>()).add(qtDetailAdjust);
            }
        }
        // Stored without a copy or a null check, so the getter may return null.
        this.detailConvertById = detailConvertById;
    }

    public List<QTDetailAdjust> getQtDetailAdjustByBid(long attFileBoId) {
        // An unknown bo id gets an immutable empty list, so callers must not add to the result.
        return adjustsByAttFileBoId.getOrDefault(attFileBoId, Collections.emptyList());
    }

    public Map<Long, Boolean> getDetailConvertById() {
        return detailConvertById;
    }
}
