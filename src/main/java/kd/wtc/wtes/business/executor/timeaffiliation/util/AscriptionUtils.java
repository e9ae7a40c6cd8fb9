/*
 * Loads time-ascription rules for a set of rule ids over a date range and groups their versions
 * into time-sequence objects keyed by business id.
 */
package kd.wtc.wtes.business.executor.timeaffiliation.util;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtes.business.executor.common.InitHelper;
import kd.wtc.wtes.business.executor.timeaffiliation.model.TimeAscriptionRule;
import kd.wtc.wtes.business.util.TimeSeqEntityGenerateUtils;

/**
 * 时间归属规则的加载
 */
public final class AscriptionUtils {
    private AscriptionUtils() {
    }

    /**
     * 规则bid -> 日期范围内的规则版本; 一天的开始时间按当日秒数保存在 daystarttime
     */
    public static Map<Long, TimeSeqBo<TimeAscriptionRule>> getTimeAscriptionRuleBoMap(Set<Long> ruleIds, LocalDate startDate, LocalDate endDate) {
        // An empty set, or one holding only null or zero ids, yields an empty array and therefore
        // an empty map.
        DynamicObject[] rules = InitHelper.getHisDyArr("wtp_timeascription", ruleIds, startDate, endDate);
        // Rows are grouped by boid, and daystarttime is read as seconds since midnight, so 21600
        // becomes 06:00. A value outside 0–86399 makes LocalTime.ofSecondOfDay throw.
        Map<Long, List<TimeAscriptionRule>> versions = Arrays.stream(rules).collect(Collectors.groupingBy(rule -> rule.getLong("boid"),
                Collectors.mapping(rule -> new TimeAscriptionRule(TimeSeqEntityGenerateUtils.getTimeSeqEntity(rule),
                        LocalTime.ofSecondOfDay(rule.getInt("daystarttime"))), Collectors.toList())));
        Map<Long, TimeSeqBo<TimeAscriptionRule>> result = new HashMap<>(versions.size());
        versions.forEach((bid, list) -> result.put(bid, TimeSeqBo.ofMultiTimeSeq(list)));
        return result;
    }
}
