/*
 * Clips time buckets to the window that belongs to the calculation date and stamps the clipped
 * copies with that date and its date attribute. The window starts from the rule version valid on
 * the date and is widened by the shift's earliest and latest times.
 */
package kd.wtc.wtes.business.executor.timeaffiliation.util;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtes.business.executor.timeaffiliation.model.TimeAscriptionRule;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.util.ContextUtil;

/**
 * 时间归属: 判断每段时间归属哪一天, 只保留归属计算日期的部分
 */
public final class TimeAffiliationUtils {

    private TimeAffiliationUtils() {
    }

    /**
     * 计算日期的归属范围: 有班段的班次取班次的最早上班到最晚下班, 再向两侧扩到归属日的起止
     * (计算日期的归属开始时刻至次日的该时刻); 时间段被切到该范围内, 设置班次日期和日期属性
     */
    public static List<TimeBucket> timeAffiliationCal(TieContextStd context, List<TimeBucket> timeBuckets, TimeSeqBo<TimeAscriptionRule> ruleBo) {
        LocalDate chainDate = context.getChainDate();
        // ruleBo must have a version on chainDate, because its start time is read without a null
        // check.
        TimeAscriptionRule rule = ruleBo.getVersionByDate(chainDate);
        ShiftTableSingle shiftTable = ContextUtil.getCurrentShiftTable(context);
        ShiftSpec shiftSpec = shiftTable.getShiftSpec(chainDate);
        LocalDateTime rangeStart = chainDate.atTime(rule.getDayStartTime());
        LocalDateTime rangeEnd = rangeStart.plusDays(1);
        if (shiftSpec != null && !shiftSpec.getShiftSessions().isEmpty()) {
            LocalDateTime earliest = shiftSpec.getRealEarliestShiftTime(chainDate);
            LocalDateTime last = shiftSpec.getRealLastShiftTime(chainDate);
            // The window only grows. With a 06:00 start, D 06:00–D+1 06:00 and a shift from D
            // 05:00 to D+1 07:00 becomes D 05:00–D+1 07:00.
            rangeStart = earliest.isBefore(rangeStart) ? earliest : rangeStart;
            rangeEnd = last.isAfter(rangeEnd) ? last : rangeEnd;
        }
        List<TimeBucket> result = new ArrayList<>(timeBuckets.size());
        for (TimeBucket bucket : timeBuckets) {
            LocalDateTime from = bucket.getStartTime().isBefore(rangeStart) ? rangeStart : bucket.getStartTime();
            LocalDateTime to = bucket.getEndTime().isAfter(rangeEnd) ? rangeEnd : bucket.getEndTime();
            // Buckets entirely outside the window clip to an empty or inverted span and are
            // dropped.
            if (!from.isBefore(to)) {
                continue;
            }
            // Each kept bucket is cloned, so the input buckets keep their original times.
            TimeBucket part = bucket.clone();
            part.setStartTime(from);
            part.setEndTime(to);
            part.setShiftDate(chainDate);
            part.setDateAttribute(shiftTable.getDateAttribute(chainDate));
            result.add(part);
        }
        return result;
    }
}
