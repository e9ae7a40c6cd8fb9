/*
 * Builds vacation time pairs for one person-day. It takes the rule version valid on the date from
 * the file's vacation package and keeps the calculation rules whose limit scope matches the file's
 * scope. Those rules are indexed by vacation type. Each VA bill bucket whose type has a rule then
 * becomes a tagged bucket with one duration item.
 */
package kd.wtc.wtes.business.executor.rlva;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.bill.AttfileLimitScopeServiceImpl;
import kd.wtc.wtbs.business.bill.IAttfileLimitScopeService;
import kd.wtc.wtbs.common.bill.AttfileLimitScope;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtes.business.executor.common.InitHelper;
import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.business.model.AttBillTimeBucketData;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.VaAttPackage;
import kd.wtc.wtes.business.model.rlra.AttendanceBillTag;
import kd.wtc.wtes.business.model.rlva.VaCalculateRule;
import kd.wtc.wtes.business.model.rlva.VaRulePackage;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.util.ContextUtil;

/**
 * 休假取数步骤(LE_1010_S): 计算日期的休假单时间段(BILL_TIME_BUCKET 中 VA 类、排班日期为计算日期的)生成休假时间对.
 * 时间对标记休假单、分录(明细)和休假类型, 匹配档案休假方案当日规则中该休假类型且适用范围相符的算入设置,
 * 记算入设置的休假项目(vaitem)时长; 没有算入设置的休假类型不生成时间对
 */
public class VaParamEvaluator implements TieEvaluatorStd {

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context) {
        return doEvaluate(context, null);
    }

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes) {
        LocalDate chainDate = context.getChainDate();
        AttBillTimeBucketData billTimeBucketData = ContextUtil.getAttBillTimeBucketData(context);
        AttFileModel attFile = ContextUtil.getCurrentAttFile(context);
        // vaPackage.getVaRule() is dereferenced directly, so a package must carry its rule
        // sequence.
        VaAttPackage vaPackage = attFile == null ? null : attFile.getAttVaPackage(chainDate);
        VaRulePackage vaRule = vaPackage == null ? null : vaPackage.getVaRule().getVersionByDate(chainDate);
        // A null file gives a null package and a null rule, so after this check attFile is
        // non-null.
        if (billTimeBucketData == null || vaRule == null) {
            return TieDataResultStd.success(Collections.emptyList());
        }
        IAttfileLimitScopeService limitScopeService = WTCAppContextHelper.getBean(AttfileLimitScopeServiceImpl.class);
        AttfileLimitScope limitScope = ContextUtil.getLimitScopeMap(context).get(attFile.getId());
        // Only rules whose limit JSON matches the file's scope enter the map. If two share a
        // vacation type, the first in list order is kept.
        Map<Long, VaCalculateRule> ruleMap = vaRule.getVaCalculateRules().stream()
                .filter(rule -> limitScopeService.matchLimit(limitScope, rule.getLimitJson()))
                .collect(Collectors.toMap(VaCalculateRule::getVaTypeId, rule -> rule, (rule1, rule2) -> rule1));
        ShiftTableSingle shiftTable = ContextUtil.getCurrentShiftTable(context);
        List<TimeBucket> result = new ArrayList<>(4);
        for (AttBillTimeBucket billBucket : billTimeBucketData.getBillTimeBuckets(context.getAttPersonId(), "VA", chainDate)) {
            VaCalculateRule rule = ruleMap.get(billBucket.getBillType());
            if (rule == null) {
                continue;
            }
            TimeBucket bucket = InitHelper.createDayBucket(billBucket.getStartTime(), billBucket.getEndTime(), chainDate, shiftTable);
            // Seconds come straight from the bill's start and end, so 09:00–12:00 gives 10800; a
            // missing start gives 0.
            long seconds = billBucket.getStartTime() == null ? 0L : Duration.between(billBucket.getStartTime(), billBucket.getEndTime()).getSeconds();
            // The tag records the bill id, this bucket's own id and the vacation type.
            bucket.setAttendanceBillTag(new AttendanceBillTag().onVacation(billBucket.getBillId(), billBucket.getId(), billBucket.getBillType()));
            bucket.setMatchedRule(rule);
            // The item spec is found by the rule's origin id on the calculation date. The day
            // amount follows the day's shift, as in InitHelper.createAttItem.
            bucket.setAttItemInstances(Collections.singletonList(InitHelper.createAttItem(chainDate, seconds, shiftTable,
                    ContextUtil.getAttItemSpecData(context).getByBidAndDate(rule.getOriginId(), chainDate))));
            result.add(bucket);
        }
        return TieDataResultStd.success(result);
    }
}
