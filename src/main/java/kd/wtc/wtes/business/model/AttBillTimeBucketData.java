/*
 * Indexes bill time buckets in two ways: per attendance person, exactly as given, and by id in a
 * flat map built once in the constructor. Later changes to the given lists therefore show through
 * the per-person lookups but not through getBillTimeBucketById.
 */
package kd.wtc.wtes.business.model;

import java.time.LocalDate;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 计算范围内的单据时间段: 按考勤人分组, 可按时间段id(没有时按单据id)查找
 */
public class AttBillTimeBucketData {
    private final Map<Long, List<AttBillTimeBucket>> personBillTimeBuckets;
    private final Map<Long, AttBillTimeBucket> byId = new HashMap<>(16);

    public AttBillTimeBucketData(Map<Long, List<AttBillTimeBucket>> personBillTimeBuckets) {
        this.personBillTimeBuckets = personBillTimeBuckets;
        // Bucket ids go in first and bill ids only fill free keys, so a bill id never replaces a
        // bucket id of equal value. When one bill has several buckets, the first one met in map
        // iteration order answers for its bill id.
        personBillTimeBuckets.values().forEach(list -> list.forEach(bucket -> byId.put(bucket.getId(), bucket)));
        personBillTimeBuckets.values().forEach(list -> list.forEach(bucket -> byId.putIfAbsent(bucket.getBillId(), bucket)));
    }

    /** 考勤人的单据时间段, 没有时为空列表 */
    public List<AttBillTimeBucket> getBillTimeBuckets(long attPersonId) {
        return personBillTimeBuckets.getOrDefault(attPersonId, Collections.emptyList());
    }

    /** 考勤人某类单据(billTypeBig: OT 加班, VA 休假, BT 出差)排班日期为该日的时间段 */
    public List<AttBillTimeBucket> getBillTimeBuckets(long attPersonId, String billTypeBig, LocalDate rosterDate) {
        // The person's full list is filtered on every call, so the cost grows with that person's
        // bucket count.
        return getBillTimeBuckets(attPersonId).stream()
                .filter(bucket -> billTypeBig.equals(bucket.getBillTypeBig()) && rosterDate.equals(bucket.getRosterDate()))
                .collect(Collectors.toList());
    }

    public AttBillTimeBucket getBillTimeBucketById(long id) {
        return byId.get(id);
    }
}
