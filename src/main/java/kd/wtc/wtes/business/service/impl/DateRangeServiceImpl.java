/*
 * Filters time buckets by date range conditions checked against the roster of the bucket's day.
 * The sign-based overloads look up the condition in the DATE_RANGE init parameter, parsing sign as
 * a Long, then delegate to the AccessDto overloads. The list variant runs the single-node check
 * for each node and flattens the kept results into one list. The day check takes the roster from
 * the context's current shift table. Every condition must then match that roster's date type, date
 * attribute or off flag.
 */
package kd.wtc.wtes.business.service.impl;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.sdk.wtc.wtbs.common.enums.WTCDateRangeSource;
import kd.wtc.wtes.business.model.Roster;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.access.AccessDto;
import kd.wtc.wtes.business.model.access.ConditionDto;
import kd.wtc.wtes.business.service.IDateRangeService;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;
import kd.wtc.wtes.business.util.ContextUtil;

/**
 * 按日期范围条件过滤时间对: 时间对所属日期(没有时取计算日期)的排班满足条件时保留.
 * 条件参数的最后一段为 datetype(日期类型id)、dateattribute(日期属性编码)或 off(是否休息班),
 * 全部条件满足才算满足; 没有条件时都保留
 */
public class DateRangeServiceImpl implements IDateRangeService {

    /** 初始化参数中 基础日期id -> 日期范围条件 */
    private static final String DATE_RANGE = "DATE_RANGE";

    @Override
    public List<TimeBucket> filterDataNode(WTCDateRangeSource source, TieContextStd tieContext, TimeBucketStd dataNode, String sign, Long attFileId) {
        // A sign with no entry, or a missing DATE_RANGE parameter, yields a null condition, which
        // keeps the node.
        return filterDataNode(source, tieContext, dataNode, getAccessDto(tieContext, sign));
    }

    @Override
    public List<TimeBucket> filterDataNodes(WTCDateRangeSource source, TieContextStd tieContext, List<TimeBucketStd> dataNodes, String sign, Long attFileId) {
        return filterDataNodes(source, tieContext, dataNodes, getAccessDto(tieContext, sign));
    }

    @Override
    public List<TimeBucket> filterDataNode(WTCDateRangeSource source, TieContextStd tieContext, TimeBucketStd dataNode, AccessDto accessDto) {
        // A bucket without a shift date is judged by the calculation day.
        LocalDate date = dataNode.getShiftDate() == null ? tieContext.getChainDate() : dataNode.getShiftDate();
        // The shift table is always the context's current one; only the roster lookup uses the
        // bucket's own date.
        if (filterDataNodesWithoutTimeArr(source, tieContext, accessDto, ContextUtil.getCurrentShiftTable(tieContext), date)) {
            // A kept bucket comes back as the TimeBucket from unwrapAndCopy. A rejected one gives
            // an empty list, which lets the list variant flatMap the results.
            return Collections.singletonList(dataNode.unwrapAndCopy());
        }
        return Collections.emptyList();
    }

    @Override
    public List<TimeBucket> filterDataNodes(WTCDateRangeSource source, TieContextStd tieContext, List<TimeBucketStd> dataNodes, AccessDto accessDto) {
        return dataNodes.stream()
                .flatMap(dataNode -> filterDataNode(source, tieContext, dataNode, accessDto).stream())
                .collect(Collectors.toList());
    }

    @Override
    public boolean filterDataNodesWithoutTimeArr(WTCDateRangeSource source, TieContextStd tie, AccessDto timeRangeAccess, ShiftTableSingle shiftTableSingle, LocalDate calDate) {
        // Empty conditions pass before any roster lookup, so no roster is needed in that case.
        if (timeRangeAccess == null || timeRangeAccess.getConditionList().isEmpty()) {
            return true;
        }
        Roster roster = shiftTableSingle.getRoster(calDate);
        // With conditions but no roster for the day, the bucket is rejected, even when every
        // condition is negated.
        if (roster == null) {
            return false;
        }
        for (ConditionDto condition : timeRangeAccess.getConditionList()) {
            if (!satisfy(condition, roster)) {
                return false;
            }
        }
        return true;
    }

    private static boolean satisfy(ConditionDto condition, Roster roster) {
        String param = condition.getParam() == null ? "" : condition.getParam();
        String actual;
        // The field is the param's last dot segment, lower-cased. An unknown field gives null,
        // which never hits.
        switch (param.substring(param.lastIndexOf('.') + 1).toLowerCase()) {
            case "datetype":
                actual = roster.getDateType() == null ? null : String.valueOf(roster.getDateType().getId());
                break;
            case "dateattribute":
                actual = roster.getDateAttribute() == null ? null : roster.getDateAttribute().getCode();
                break;
            case "off":
                // The off flag is compared as text, so the expected values must be 'true' or
                // 'false'.
                actual = roster.getShiftSpec() == null ? null : String.valueOf(roster.getShiftSpec().isOff());
                break;
            default:
                actual = null;
                break;
        }
        List<String> expected = condition.getValue() == null ? Collections.emptyList()
                : Arrays.stream(condition.getValue().split(",")).map(String::trim).collect(Collectors.toList());
        // The actual value is matched exactly against the trimmed, comma-split values. For
        // example, date type id 3 hits '1, 3'.
        boolean hit = actual != null && expected.contains(actual);
        String compareType = condition.getCompareType() == null ? "=" : condition.getCompareType().trim().toLowerCase();
        // '!'-prefixed, 'not'-prefixed and '<>' compare types invert the hit, so a missing roster
        // attribute passes a negated condition.
        return compareType.startsWith("!") || compareType.startsWith("not") || "<>".equals(compareType) ? !hit : hit;
    }

    @SuppressWarnings("unchecked")
    private static AccessDto getAccessDto(TieContextStd tieContext, String sign) {
        Map<Long, AccessDto> dateRangeMap = (Map<Long, AccessDto>) tieContext.getInitParam(DATE_RANGE);
        // sign must be numeric text, or Long.valueOf throws NumberFormatException. The key is
        // looked up as a Long.
        return dateRangeMap == null || sign == null ? null : dateRangeMap.get(Long.valueOf(sign));
    }
}
