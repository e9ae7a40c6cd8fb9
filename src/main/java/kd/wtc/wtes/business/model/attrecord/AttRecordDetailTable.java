/*
 * Holds the same item values under two indexes, by person id and by file bo id, each nested by own
 * date and then by item id. Both maps are built by the caller and stored as given; this class adds
 * only a date-range sum over the file bo index.
 */
package kd.wtc.wtes.business.model.attrecord;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Collections;
import java.util.Map;

/**
 * 考勤记录项目值表, 两种索引: 考勤人id(或考勤档案bid) -> 归属日期 -> 项目id -> 项目值
 */
public class AttRecordDetailTable {
    private final Map<Long, Map<LocalDate, Map<Long, AttRecordDetailSingle>>> byAttPersonId;
    private final Map<Long, Map<LocalDate, Map<Long, AttRecordDetailSingle>>> byAttFileBoId;

    public AttRecordDetailTable(Map<Long, Map<LocalDate, Map<Long, AttRecordDetailSingle>>> byAttPersonId,
                                Map<Long, Map<LocalDate, Map<Long, AttRecordDetailSingle>>> byAttFileBoId) {
        this.byAttPersonId = byAttPersonId;
        this.byAttFileBoId = byAttFileBoId;
    }

    public Map<Long, Map<LocalDate, Map<Long, AttRecordDetailSingle>>> getByAttPersonId() {
        return byAttPersonId;
    }

    public Map<Long, Map<LocalDate, Map<Long, AttRecordDetailSingle>>> getByAttFileBoId() {
        return byAttFileBoId;
    }

    /**
     * 考勤档案在[startDate, endDate]内各归属日期该项目值(value)的合计, 没有记录时为0
     */
    public BigDecimal sumByAttFileBoId(long attFileBoId, long attItemId, LocalDate startDate, LocalDate endDate) {
        // An unknown file bo falls back to an empty map, so the sum stays zero.
        Map<LocalDate, Map<Long, AttRecordDetailSingle>> dateMap = byAttFileBoId.getOrDefault(attFileBoId, Collections.emptyMap());
        BigDecimal sum = BigDecimal.ZERO;
        for (Map.Entry<LocalDate, Map<Long, AttRecordDetailSingle>> entry : dateMap.entrySet()) {
            // Both ends are inclusive. Example: a range from day 1 to day 3 with values 60, 30 and
            // 90 on days 1, 2 and 4 gives 60 + 30 = 90.
            if (entry.getKey().isBefore(startDate) || entry.getKey().isAfter(endDate)) {
                continue;
            }
            AttRecordDetailSingle single = entry.getValue().get(attItemId);
            // Dates without this item, or with a null value, are skipped.
            if (single != null && single.getValue() != null) {
                sum = sum.add(single.getValue());
            }
        }
        return sum;
    }
}
