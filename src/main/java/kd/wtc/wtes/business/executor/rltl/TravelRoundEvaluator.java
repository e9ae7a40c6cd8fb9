/*
 * Turns the time buckets from the previous step into rounded travel attendance items. It groups
 * the buckets by their matched TravelEntry rule and sums each group's seconds. When the rule's
 * round setting exists in the context, it rounds the sum with RoundRuleService. It then emits two
 * items per rule: the rounded value under the rule's round item, and the raw-minus-rounded
 * difference under the TL_INVALID item. If rounding returns the INVALID sentinel, that rule yields
 * nothing, and an empty grouping ends the step with a warning exclusion.
 */
package kd.wtc.wtes.business.executor.rltl;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.common.enums.overwork.OverworkAttendanceEnum;
import kd.wtc.wtbs.common.model.evaluation.RoundWrapper;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.executor.common.InitHelper;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.RawTimeBucket;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.rltl.TravelEntry;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.business.util.RoundRuleService;

/**
 * description: 出差舍入项目计算
 *
 */
public class TravelRoundEvaluator implements TieEvaluatorStd {

    private static final Log logger = LogFactory.getLog(TravelRoundEvaluator.class);

    /**
     * 舍入结果为该值时视为无效，不生成考勤项目
     */
    private static final BigDecimal INVALID = BigDecimal.valueOf(Long.MAX_VALUE);

    private static final int SECOND_IN_MIN = 60;

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context) {
        // Runs the list-based overload on the nodes the previous executor produced, so both entry
        // points share one code path.
        return doEvaluate(context, context.getDataNodesOfPrevStepExecutor());
    }

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes) {

        long attPersonId = context.getAttPersonId();
        LocalDate chainDate = context.getChainDate();

        ShiftTableSingle shiftTableSingle = ContextUtil.getCurrentShiftTable(context);
        AttItemSpecData attItemSpecData = ContextUtil.getAttItemSpecData(context);

        // 舍入配置
        Map<Long, RoundWrapper> roundWrapperMap = ContextUtil.getRoundWrapperMap(context);
        // 根据计算规则设置，计算出符合项。
        Map<TravelEntry, List<TimeBucketStd>> timeBucketCluster = RawTimeBucket.sorted(dataNodes).getTimeBuckets().stream()
                .collect(Collectors.groupingBy(std -> (TravelEntry) std.getMatchedRule()));
        // No buckets means no groups, so the step is excluded with a WARNING message instead of
        // returning an empty success.
        if (timeBucketCluster.isEmpty()) {
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.WARNING,
                    ResManager.loadKDString("没有需要计算的时间对,attPersonId=%1$s, chainDate=%2$s", "OtCommonEvaluator_0", "wtc-wtes-business",
                            attPersonId, chainDate)));
        }
        ShiftSpec shiftSpec = ContextUtil.getShiftSpec(context);
        List<AttItemValue> result = new ArrayList<>(timeBucketCluster.size());
        if (logger.isDebugEnabled()) {
            logger.debug("舍入第一步数据{}", JSON.toJSON(timeBucketCluster));
        }
        for (Map.Entry<TravelEntry, List<TimeBucketStd>> entry : timeBucketCluster.entrySet()) {
            TravelEntry travelEntry = entry.getKey();

            // Groups built by groupingBy are never empty, so orElse(0) is only a fallback. The sum
            // is in seconds, for example buckets of 3600 and 1800 give 5400.
            int sumValue = entry.getValue().stream()
                    .map(TimeBucketStd::getDurationOfSecond)
                    .reduce(Integer::sum)
                    .orElse(0);

            // Kept in seconds: both the rounded item and the invalid difference below are
            // expressed in that unit.
            BigDecimal effectTime = BigDecimal.valueOf(sumValue);

            // 舍入
            RoundWrapper roundWrapper = roundWrapperMap.get(travelEntry.getRoundWrapper());
            // The rule stores the id of its round setting. Without a matching RoundWrapper the sum
            // passes through unrounded, so 5400 stays 5400 and the invalid difference is 0.
            if (roundWrapper != null) {
                // The round item spec is resolved by business id as of the chain date. It must
                // exist, because its id is logged on the next line.
                AttItemSpec roundSpec = attItemSpecData.getByBidAndDate(travelEntry.getRoundAtt(), chainDate);
                logger.debug("舍入前的值：{}，舍入的项目：{}，班次：{}", effectTime, roundSpec.getId(), shiftSpec.getId());
                effectTime = RoundRuleService.roundValue(roundWrapper, effectTime, roundSpec, shiftSpec);
            }
            logger.debug("计算规则{};舍入后的值{}", travelEntry.getId(), effectTime);
            // Only a non-sentinel result produces items. With the sentinel, neither the rounded
            // item nor the difference item is written for this rule.
            if (INVALID.compareTo(effectTime) != 0) {
                // The parent nodes are the previous step's whole node list, not just the buckets
                // of this rule's group.
                AttItemValue effectAttItemValue = AttItemValue.builder().parentDataNodes(context.getDataNodesOfPrevStepExecutor())
                        .attItemInstance(InitHelper.createAttItem(chainDate, effectTime, shiftTableSingle,
                                attItemSpecData.getByBidAndDate(travelEntry.getRoundAtt(), chainDate))
                        ).build();
                result.add(effectAttItemValue);

                // 舍入前后的差值记为无效时长
                AttItemValue invalidAttItemValue = AttItemValue.builder().parentDataNodes(context.getDataNodesOfPrevStepExecutor())
                        .attItemInstance(InitHelper.createAttItem(chainDate, BigDecimal.valueOf(sumValue).subtract(effectTime), shiftTableSingle,
                                attItemSpecData.getByBidAndDate(OverworkAttendanceEnum.TL_INVALID.getBid(), chainDate)
                        )).build();
                result.add(invalidAttItemValue);
            }

        }
        // Returns success even when every rule hit the sentinel and the list is empty.
        return TieDataResultStd.success(result);
    }

}
