/*
 * Filters time buckets by an access condition. Both public filters collect matches into a new list
 * and share one matcher chain. The per-condition check reads the bucket's values for the named
 * field through fieldValues. A hit means any actual value equals any expected value, and negated
 * compare types invert it. Field values come from the bucket's punch card tags, its attendance
 * bill tag or its date attribute. A field name not in the switch yields no values.
 */
package kd.wtc.wtes.business.service.impl;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.wtc.wtes.business.model.access.AccessDto;
import kd.wtc.wtes.business.model.access.ConditionDto;
import kd.wtc.wtes.business.model.rlra.AttendanceBillTag;
import kd.wtc.wtes.business.service.IAccessService;
import kd.wtc.wtes.business.std.datanode.ITimeBucket;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;

/**
 * 按条件过滤时间对: 条件参数的最后一段是时间对的属性名, 全部条件满足的时间对保留;
 * 没有条件时全部保留, 不是时间对的节点不保留
 */
public class AccessServiceImpl implements IAccessService {

    @Override
    public List<TieDataNodeStd> accessFilterByCondition(List<TieDataNodeStd> dataNodes, AccessDto condition) {
        // The instanceof test runs first, so the cast never sees another node type.
        return dataNodes.stream()
                .filter(node -> node instanceof TimeBucketStd && matches((TimeBucketStd) node, condition))
                .collect(Collectors.toList());
    }

    @Override
    public List<TimeBucket> accessFilterByConditionI(List<TimeBucket> timeBuckets, AccessDto condition) {
        return timeBuckets.stream().filter(bucket -> matches(bucket, condition)).collect(Collectors.toList());
    }

    private static boolean matches(ITimeBucket bucket, AccessDto condition) {
        // A non-null AccessDto whose condition list is empty also passes, because the loop never
        // runs.
        if (condition == null) {
            return true;
        }
        for (ConditionDto conditionDto : condition.getConditionList()) {
            if (!matches(bucket, conditionDto)) {
                return false;
            }
        }
        return true;
    }

    private static boolean matches(ITimeBucket bucket, ConditionDto conditionDto) {
        // Only the text after the last dot names the field, lower-cased: 'x.punchCardTag' becomes
        // 'punchcardtag'. A param without a dot is used whole, and a null param names no field.
        String param = conditionDto.getParam() == null ? "" : conditionDto.getParam();
        String field = param.substring(param.lastIndexOf('.') + 1).toLowerCase();
        Collection<String> actual = fieldValues(bucket, field);
        // Expected values are split on commas and trimmed, so 'a, b' accepts 'a' or 'b'. A null
        // value gives no expected values, so nothing can hit.
        List<String> expected = conditionDto.getValue() == null ? Collections.emptyList()
                : Arrays.stream(conditionDto.getValue().split(",")).map(String::trim).collect(Collectors.toList());
        // Any overlap counts. Punch tags {A, B} against expected [B, C] hit. A field with no
        // actual values never hits.
        boolean hit = actual.stream().anyMatch(expected::contains);
        String compareType = conditionDto.getCompareType() == null ? "=" : conditionDto.getCompareType().trim().toLowerCase();
        // Compare types starting with '!' or 'not', or equal to '<>', invert the hit; every other
        // type, including the default '=', keeps it. A negated condition on a field with no values
        // therefore passes.
        return compareType.startsWith("!") || compareType.startsWith("not") || "<>".equals(compareType) ? !hit : hit;
    }

    private static Collection<String> fieldValues(ITimeBucket bucket, String field) {
        // The bill tag may be null. Its boolean fields then read as 'false' and its bill type ids
        // as an empty string.
        AttendanceBillTag billTag = bucket.getAttendanceBillTag();
        switch (field) {
            case "punchcardtag":
                return bucket.getPunchCardTag() == null ? Collections.emptySet() : bucket.getPunchCardTag();
            case "overtime":
                // Booleans are compared as text, so the expected values must be written 'true' or
                // 'false'.
                return Collections.singleton(String.valueOf(billTag != null && billTag.isOverTime()));
            case "onbusiness":
                return Collections.singleton(String.valueOf(billTag != null && billTag.isOnBusiness()));
            case "onvacation":
                return Collections.singleton(String.valueOf(billTag != null && billTag.isOnVacation()));
            case "otbilltype":
                return Collections.singleton(billTag == null ? "" : String.valueOf(billTag.getOtBillTypeId()));
            case "vabilltype":
                return Collections.singleton(billTag == null ? "" : String.valueOf(billTag.getVaBillTypeId()));
            case "dateattribute":
                // Either bucket class may carry a date attribute, and its code is the compared
                // value. A bucket of another class, or one without an attribute, has no value
                // here.
                if (bucket instanceof TimeBucket && ((TimeBucket) bucket).getDateAttribute() != null) {
                    return Collections.singleton(((TimeBucket) bucket).getDateAttribute().getCode());
                }
                if (bucket instanceof TimeBucketStd && ((TimeBucketStd) bucket).getDateAttribute() != null) {
                    return Collections.singleton(((TimeBucketStd) bucket).getDateAttribute().getCode());
                }
                return Collections.emptySet();
            default:
                return Collections.emptySet();
        }
    }
}
