/*
 * Builds business-trip time pairs for one person-day from BT bill buckets and the trip rule
 * version valid on the date. A bill is paired with the first rule entry whose trip type equals the
 * bill's type. The resulting bucket carries the bill tag and a TravelEntry built from that entry.
 */
package kd.wtc.wtes.business.executor.rltl;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtes.business.executor.common.InitHelper;
import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.business.model.AttBillTimeBucketData;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.rlra.AttendanceBillTag;
import kd.wtc.wtes.business.model.rltl.TravelEntry;
import kd.wtc.wtes.business.ruleengine.init.HisRuleInitializer;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.util.ContextUtil;

/**
 * 出差取数步骤: 计算日期的出差单时间段(BILL_TIME_BUCKET 中 BT 类、排班日期为计算日期的)生成出差时间对,
 * 标记出差单, 匹配档案出差规则当日版本中该出差类型的计算规则(entryentity: triptype.id, roundatt.id 舍入后记入的项目,
 * roundrule.id 舍入规则); 没有计算规则的出差类型不生成时间对
 */
public class TravelParamEvaluator implements TieEvaluatorStd {

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context) {
        return doEvaluate(context, null);
    }

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes) {
        LocalDate chainDate = context.getChainDate();
        AttBillTimeBucketData billTimeBucketData = ContextUtil.getAttBillTimeBucketData(context);
        AttFileModel attFile = ContextUtil.getCurrentAttFile(context);
        HisRuleInitializer.RuleVersion tpRule = attFile == null ? null : attFile.getAttTpRule(chainDate);
        // Without bill data, or without a file or a trip rule version for the date, the step
        // succeeds with no buckets.
        if (billTimeBucketData == null || tpRule == null) {
            return TieDataResultStd.success(Collections.emptyList());
        }
        List<TimeBucket> result = new ArrayList<>(4);
        for (AttBillTimeBucket billBucket : billTimeBucketData.getBillTimeBuckets(context.getAttPersonId(), "BT", chainDate)) {
            // Only a missing start time is checked here; the end time goes to createDayBucket as
            // it is.
            if (billBucket.getStartTime() == null) {
                continue;
            }
            // Entries are scanned in collection order. The break after the first match keeps each
            // bill to at most one bucket, even when several entries share the trip type.
            for (DynamicObject entry : tpRule.getRule().getDynamicObjectCollection("entryentity")) {
                if (entry.getLong("triptype.id") == billBucket.getBillType()) {
                    TimeBucket bucket = InitHelper.createDayBucket(billBucket.getStartTime(), billBucket.getEndTime(), chainDate,
                            ContextUtil.getCurrentShiftTable(context));
                    bucket.setAttendanceBillTag(new AttendanceBillTag().onBusiness(billBucket.getBillId()));
                    // The TravelEntry keeps the entry id, the rule's number, the rounding item id
                    // and the rounding rule id, so the matched settings stay with the bucket.
                    bucket.setMatchedRule(new TravelEntry(entry.getLong("id"), tpRule.getRule().getString("number"),
                            entry.getLong("roundatt.id"), entry.getLong("roundrule.id")));
                    result.add(bucket);
                    break;
                }
            }
        }
        return TieDataResultStd.success(result);
    }
}
