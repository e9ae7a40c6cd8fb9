/*
 * Filters a mixed list of data nodes down to time bucket nodes, either in input order through cast
 * or sorted by start time through sorted, which is the only way to build an instance.
 */
package kd.wtc.wtes.business.model;

import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;

/**
 * 一组时间对节点(只保留时间段节点)
 */
public class RawTimeBucket {
    private final List<TimeBucketStd> timeBuckets;

    private RawTimeBucket(List<TimeBucketStd> timeBuckets) {
        this.timeBuckets = timeBuckets;
    }

    /** 节点中的时间段节点, 保持原顺序 */
    public static List<TimeBucketStd> cast(List<TieDataNodeStd> dataNodes) {
        // Builds a new list on each call; the input list is not changed.
        return dataNodes.stream()
                .filter(TimeBucketStd.class::isInstance)
                .map(TimeBucketStd.class::cast)
                .collect(Collectors.toList());
    }

    /** 节点中的时间段节点, 按开始时间排序(没有开始时间的在前) */
    public static RawTimeBucket sorted(List<TieDataNodeStd> dataNodes) {
        List<TimeBucketStd> list = cast(dataNodes);
        // Null start times sort first, and equal start times keep their input order because
        // List.sort is stable.
        list.sort(Comparator.comparing(TimeBucketStd::getStartTime, Comparator.nullsFirst(Comparator.<LocalDateTime>naturalOrder())));
        return new RawTimeBucket(list);
    }

    public List<TimeBucketStd> getTimeBuckets() {
        return timeBuckets;
    }
}
