/*
 * Groups quota detail adjustment records by the detail they adjust. A record is kept only if its
 * detail is referenced by an enjoy or standard item value and also appears among the line's
 * current details. Matches are appended into the caller's map, so repeated calls add to lists
 * already there.
 */
package kd.wtc.wtes.business.quota.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtes.business.model.quotacal.detailadjust.QTDetailAdjust;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValueStd;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * 额度过程调整的匹配
 */
public final class QuotaDetailAdjustUtils {

    private QuotaDetailAdjustUtils() {
    }

    /**
     * 把调整记录按所调整的明细bid放入 matchQTDetailAdjusts; 只收调整本期享用项或标准项所在、且本期明细中存在的明细的记录
     */
    public static void matchQtDetailAdjust(Map<Long, List<QTDetailAdjust>> matchQTDetailAdjusts, List<QTDetailAdjust> qtDetailAdjusts,
                                           List<QuotaAttItemValueStd> enjoyAttStds, List<QuotaAttItemValueStd> starAttStds,
                                           List<QTLineDetail> qtDetails) {
        Set<Long> itemDetailIds = new HashSet<>(16);
        for (QuotaAttItemValueStd std : enjoyAttStds) {
            itemDetailIds.add(std.getAttItemInstance().getQtDetailId());
        }
        for (QuotaAttItemValueStd std : starAttStds) {
            itemDetailIds.add(std.getAttItemInstance().getQtDetailId());
        }
        Set<Long> lineDetailIds = new HashSet<>(16);
        // A null detail list leaves this set empty, so no adjustment can match.
        if (qtDetails != null) {
            for (QTLineDetail qtDetail : qtDetails) {
                lineDetailIds.add(qtDetail.getBid());
            }
        }
        for (QTDetailAdjust qtDetailAdjust : qtDetailAdjusts) {
            Long detailId = qtDetailAdjust.getQtDetailId();
            // Both sets must contain the id. Example: an adjustment of detail 5 is kept only if
            // some item value points at 5 and the period details include bid 5.
            if (itemDetailIds.contains(detailId) && lineDetailIds.contains(detailId)) {
                // computeIfAbsent creates the list on the first match, so records for one detail
                // keep their input order.
                matchQTDetailAdjusts.computeIfAbsent(detailId, k -> new ArrayList<>()).add(qtDetailAdjust);
            }
        }
    }
}
