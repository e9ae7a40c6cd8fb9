/*
 * Turns the leave results of the previous step into deducted result items. From the previous nodes
 * it keeps those whose matched rule is a VaCalculateRule, skipping values whose item is the
 * VA_ROUNDED_DIFF item. For each kept value it builds a new item under that rule's result item
 * with the same value, day and seconds. The new item is tagged with the rule's id and the
 * "wtp_varule" entity, and its parent is the original node. Raw buckets or previous nodes being
 * empty ends the step with an INFO exclusion.
 */
package kd.wtc.wtes.business.executor.rlva;

import java.time.LocalDate;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.common.enums.overwork.OverworkAttendanceEnum;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.rlva.VaCalculateRule;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.AttItemValueStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * description: 休假项目抵扣（扣减）计算 <br>
 * 
 */
public class VaDeductEvaluator implements TieEvaluatorStd {

    private static final Log log = LogFactory.getLog(VaDeductEvaluator.class);

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context) {
        log.debug("进入休假抵扣计算逻辑{}", context.getRawTimeBuckets().size());
        // Checks the context's raw time buckets before looking at nodes, so a day without buckets
        // is excluded even if earlier steps left nodes.
        if (VaCalHelper.checkEmpty(context)) {
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.INFO, ResManager.loadKDString("没有休假相关的时间对",
                    "VaDeductEvaluator_0", "wtc-wtes-business",
                    new Object[0])));
        }
        return doEvaluate(context, context.getDataNodesOfPrevStepExecutor());
    }

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes) {

        // Second guard for callers that pass nodes directly, bypassing the raw-bucket check.
        if (CollectionUtils.isEmpty(dataNodes)) {
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.INFO, ResManager.loadKDString("没有休假相关的时间对",
                    "VaDeductEvaluator_0", "wtc-wtes-business",
                    new Object[0])));
        }

        // Every node must be an AttItemValueStd, or the cast throws ClassCastException.
        List<AttItemValueStd> attStd = dataNodes.stream().map(AttItemValueStd.class::cast).collect(Collectors.toList());

        List<AttItemValue> result = new LinkedList<>();

        LocalDate chainDate = context.getChainDate();


        // 过滤出匹配了休假规则的结果
        List<AttItemValueStd> dropResultStdList = attStd.stream().filter(valueStd -> {
            // 排除舍入差值项目的计算结果
            VaCalculateRule vaCalculateRule = valueStd.getMatchedRule(VaCalculateRule.class);
            // Rounded-difference items are kept out, so only the main leave values are converted
            // into result items. The spec lookup runs again for each value, and Objects.equals
            // also copes with a null spec.
            return vaCalculateRule != null
                    && !Objects.equals(ContextUtil.getAttItemSpecData(context).getByBidAndDate(OverworkAttendanceEnum.VA_ROUNDED_DIFF.getBid(), chainDate),
                    valueStd.getAttItemInstance().getAttItemSpec()
            );

        }).collect(Collectors.toList());

        for (AttItemValueStd std : dropResultStdList) {
            // Works on a copy, so reading the rule and instance leaves the parent node untouched.
            AttItemValue value = std.unwrapAndCopy();
            // The result item spec comes from the rule's result id as of the chain date. Item
            // value, day and second value are carried over unchanged, so deduction here moves the
            // amount to another item without changing it.
            AttItemValue attItemValue = AttItemValue.builder()
                    .attItemInstance(new AttItemInstance(ContextUtil.getAttItemSpecData(context).getByBidAndDate(
                            value.getMatchedRule(VaCalculateRule.class).getResultId(),
                            context.getChainDate()), value.getAttItemInstance().getItemValue(),
                            value.getAttItemInstance().getDay(),
                            value.getAttItemInstance().getSecondDecimal(), null))
                    .evaluationRule(EvaluationRuleModel.of(
                            // 休假规则id
                            value.getMatchedRule(VaCalculateRule.class)
                                    .getId(),
                            // 休假规则实体
                            "wtp_varule"
                    ))
                    // 设置父节点为抵扣前的结果
                    .parentDataNodes(Collections.singletonList(std))
                    .build();
            result.add(attItemValue);

        }

        // Returns success even when every node was filtered out and the result list is empty.
        return TieDataResultStd.success(result);
    }
}
