/*
 * Intersects half-open time buckets with daily clock windows, and subtracts those windows from
 * them. Both intersectionLocalTime and noIntersection turn a daily start/end pair into one
 * concrete window per calendar day through dailyWindows. The first keeps each window's overlap
 * with the bucket, and the second cuts every window out of the bucket. Results are copies of the
 * bucket with only start and end changed. noIntersection can reuse window lists through a cache
 * map that the caller owns and passes in on each call.
 */
package kd.wtc.wtes.business.util;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.wtc.wtes.business.model.rlotcal.OtSubTimeItem;
import kd.wtc.wtes.business.std.datanode.ITimeBucket;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;

/**
 * 时间段的交集、包含计算. 时间段都是左闭右开 [开始, 结束)
 */
public final class TimeBucketUtil {

    private TimeBucketUtil() {
    }

    /** [start1, end1) 与 [start2, end2) 有交集 */
    public static boolean hasIntersection(LocalDateTime start1, LocalDateTime end1, LocalDateTime start2, LocalDateTime end2) {
        // Strict comparisons make touching ranges miss: [8:00, 10:00) and [10:00, 12:00) give
        // false, because 10:00 is not before 10:00.
        return start1.isBefore(end2) && start2.isBefore(end1);
    }

    /** [start, end) 与时间段有交集 */
    public static boolean hasIntersection(LocalDateTime start, LocalDateTime end, ITimeBucket bucket) {
        // Any null end on either side gives false instead of an exception.
        return start != null && end != null && bucket.getStartTime() != null && bucket.getEndTime() != null
                && hasIntersection(start, end, bucket.getStartTime(), bucket.getEndTime());
    }

    /** 每天的 [start, end) 时段(结束不晚于开始时跨到次日)与时间段有交集 */
    public static boolean hasIntersection(LocalTime start, LocalTime end, TimeBucketStd bucket) {
        return !intersectionLocalTime(start, end, bucket, false).isEmpty();
    }

    /** 时点在 [start, end] 内 */
    public static boolean hasInTimeBucket(LocalDateTime time, LocalDateTime start, LocalDateTime end) {
        // Unlike hasIntersection, both ends count here: a time equal to start or to end is inside.
        return !time.isBefore(start) && !time.isAfter(end);
    }

    /** [start2, end2] 落在 [start1, end1] 内 */
    public static boolean contain(LocalDateTime start1, LocalDateTime end1, LocalDateTime start2, LocalDateTime end2) {
        return !start2.isBefore(start1) && !end2.isAfter(end1);
    }

    /**
     * 时间段落在每天的 [start, end) 时段内的部分, 各为时间段的一个副本(只改起止时间)
     *
     * @param copyNode true 时副本不保留父节点
     */
    public static List<TimeBucket> intersectionLocalTime(LocalTime start, LocalTime end, TimeBucketStd bucket, boolean copyNode) {
        List<TimeBucket> result = new ArrayList<>();
        // A bucket without both ends has nothing to intersect, so the list comes back empty.
        if (bucket.getStartTime() == null || bucket.getEndTime() == null) {
            return result;
        }
        for (LocalDateTime[] window : dailyWindows(start, end, bucket.getStartTime(), bucket.getEndTime())) {
            LocalDateTime from = max(window[0], bucket.getStartTime());
            LocalDateTime to = min(window[1], bucket.getEndTime());
            // Empty or touching overlaps are dropped, so no zero-length part is returned.
            if (from.isBefore(to)) {
                TimeBucket part = bucket.unwrapAndCopy();
                if (copyNode) {
                    part.setParentDataNodes(new ArrayList<>());
                }
                part.setStartTime(from);
                part.setEndTime(to);
                result.add(part);
            }
        }
        return result;
    }

    /**
     * 时间段去掉各分段时段(分段的起止为当天秒数)后剩下的部分, 各为时间段的一个副本
     *
     * @param copyNode true 时副本不保留父节点
     * @param cache    分段 -> 时间段所跨日期上的时段, 供多次调用复用
     */
    public static List<TimeBucket> noIntersection(List<OtSubTimeItem> items, TimeBucket bucket, boolean copyNode,
                                                  Map<Object, Object> cache) {
        List<TimeBucket> rest = new ArrayList<>();
        TimeBucket first = bucket.clone();
        if (copyNode) {
            first.setParentDataNodes(new ArrayList<>());
        }
        rest.add(first);
        for (OtSubTimeItem item : items) {
            // Item begin and end are seconds of the day; LocalTime.ofSecondOfDay throws for values
            // outside 0 to 86399.
            LocalTime start = LocalTime.ofSecondOfDay(item.getBeginTime());
            LocalTime end = LocalTime.ofSecondOfDay(item.getEndTime());
            // The window list depends only on the item's text and the bucket's ends, so applying
            // the same item to the same bucket range in a later call reuses the list stored in
            // cache.
            @SuppressWarnings("unchecked")
            List<LocalDateTime[]> windows = (List<LocalDateTime[]>) cache.computeIfAbsent(item.toString() + bucket.getStartTime() + bucket.getEndTime(),
                    key -> dailyWindows(start, end, bucket.getStartTime(), bucket.getEndTime()));
            // Each window is cut from every remaining part in turn. A part the window misses stays
            // as it is; otherwise the pieces before and after the window survive, and a part the
            // window fully covers disappears.
            for (LocalDateTime[] window : windows) {
                List<TimeBucket> next = new ArrayList<>();
                for (TimeBucket part : rest) {
                    if (!hasIntersection(window[0], window[1], part)) {
                        next.add(part);
                        continue;
                    }
                    if (part.getStartTime().isBefore(window[0])) {
                        TimeBucket before = part.clone();
                        before.setEndTime(window[0]);
                        next.add(before);
                    }
                    if (window[1].isBefore(part.getEndTime())) {
                        TimeBucket after = part.clone();
                        after.setStartTime(window[1]);
                        next.add(after);
                    }
                }
                rest = next;
            }
        }
        return rest;
    }

    /**
     * Builds one window per day, from the day before from's date through to's date; the extra
     * earlier day catches a window that crosses midnight into the bucket. When end is not after
     * start, the window ends on the next day: 22:00 to 06:00 on day D-1 gives [D-1 22:00, D
     * 06:00), which overlaps a bucket from D 01:00 to D 03:00. Equal start and end give a full 24
     * hours.
     */
    private static List<LocalDateTime[]> dailyWindows(LocalTime start, LocalTime end, LocalDateTime from, LocalDateTime to) {
        List<LocalDateTime[]> windows = new ArrayList<>();
        for (LocalDate day = from.toLocalDate().minusDays(1); !day.isAfter(to.toLocalDate()); day = day.plusDays(1)) {
            LocalDateTime windowStart = day.atTime(start);
            LocalDateTime windowEnd = end.isAfter(start) ? day.atTime(end) : day.plusDays(1).atTime(end);
            windows.add(new LocalDateTime[] {windowStart, windowEnd});
        }
        return windows;
    }

    /**
     * On a tie b is returned; both are the same instant.
     */
    private static LocalDateTime max(LocalDateTime a, LocalDateTime b) {
        return a.isAfter(b) ? a : b;
    }

    private static LocalDateTime min(LocalDateTime a, LocalDateTime b) {
        return a.isBefore(b) ? a : b;
    }
}
