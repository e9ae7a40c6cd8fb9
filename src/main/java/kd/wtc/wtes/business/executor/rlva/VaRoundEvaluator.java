/*
 * Rounds the vacation results produced by the previous chain step and emits them as attendance
 * item values. The entry without a node list first checks the context for vacation time. The entry
 * with a list checks for nodes and for a vacation package on the chain date, then hands the nodes,
 * round wrappers, item specs and shift spec to dealRound. dealRound groups nodes by their matched
 * vacation calculation rule and totals days and seconds per group. It then either rounds the
 * totals under the rule's round rule, adding a difference record, or passes each item instance
 * through unchanged. Every failed check ends as an INFO exclusion with the same message, not an
 * error.
 */
package kd.wtc.wtes.business.executor.rlva;

import com.google.common.collect.Lists;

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
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.VaAttPackage;
import kd.wtc.wtes.business.model.rlva.VaCalculateRule;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.TieDataNode;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.business.util.RoundRuleService;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * description:抛出的是考勤结果项的计算结果
 */
public class VaRoundEvaluator implements TieEvaluatorStd {

    private static final Log log = LogFactory.getLog(VaRoundEvaluator.class);

    /**
     * Entry point for the chain step: the context check runs first, so a context with no vacation
     * time never reaches rounding; otherwise the nodes come from the preceding executor.
     */
    @Override
    public TieDataResultStd doEvaluate(TieContextStd context) {
        log.debug("进入休假舍入规则计算逻辑{}",context.getRawTimeBuckets().size());
        if(VaCalHelper.checkEmpty(context)){
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.INFO, ResManager.loadKDString("没有休假相关的时间对", "VaRoundEvaluator_0",
                    "wtc-wtes-business", new Object[0])));
        }
        return doEvaluate(context, context.getDataNodesOfPrevStepExecutor());
    }

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes) {
        // An empty or absent node list gives the same INFO exclusion as an empty context, so a
        // caller passing nodes directly sees the same outcome.
        if(CollectionUtils.isEmpty(dataNodes)){
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.INFO, ResManager.loadKDString("没有休假相关的时间对", "VaRoundEvaluator_0",
                    "wtc-wtes-business", new Object[0])));
        }
        LocalDate chainDate = context.getChainDate();
        long attPersonId = context.getAttPersonId();
        ShiftSpec shiftSpec = ContextUtil.getShiftSpec(context);
        AttFileModel attFileModel = ContextUtil.getCurrentAttFile(context);
        // The vacation package is looked up by chain date and only tested for null, so a person
        // whose file has no package for that day is excluded before any rounding.
        VaAttPackage attVaPackage = attFileModel.getAttVaPackage(chainDate);
        Map<Long, RoundWrapper> roundWrapperMap = ContextUtil.getRoundWrapperMap(context);
        AttItemSpecData attItemSpecData = ContextUtil.getAttItemSpecData(context);
        if(attVaPackage != null){
            if (log.isDebugEnabled()) {
                log.debug("休假舍入规则计算逻辑,入参时间对{},核算人{},核算时间{}",dataNodes.toString(),attPersonId,chainDate);
            }
            List<TieDataNode> timeBuckets = dealRound(chainDate,dataNodes, roundWrapperMap,attItemSpecData,shiftSpec);
            if (log.isDebugEnabled()) {
                log.debug("休假舍入规则计算逻辑结束，返回时间对{},核算人{},核算时间{}",timeBuckets.toString(),attPersonId,chainDate);
            }
            return TieDataResultStd.success(timeBuckets);
        }else{
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.INFO, ResManager.loadKDString("没有休假相关的时间对", "VaRoundEvaluator_0",
                    "wtc-wtes-business", new Object[0])));
        }
    }

    /**
     * Returns a new list (initial capacity 16) of AttItemValue nodes without modifying the input
     * nodes; each output references a copy of its group's node list as parents.
     */
    public List<TieDataNode> dealRound(LocalDate chainDate, List<TieDataNodeStd> rawTimeBucket, Map<Long, RoundWrapper> roundWrapperMap,AttItemSpecData attItemSpecData,ShiftSpec shiftSpec){
        List<TieDataNode> result = Lists.newArrayListWithExpectedSize(16);
        // One group per distinct matched rule, so all nodes sharing a rule are rounded together as
        // one total rather than node by node. Nodes without a rule are left out, as groupingBy
        // takes no null key.
        Map<VaCalculateRule, List<TieDataNodeStd>> ruleTimeBucket = rawTimeBucket.stream()
                .filter(std -> std.getMatchedRule(VaCalculateRule.class) != null)
                .collect(Collectors.groupingBy(std -> std.getMatchedRule(VaCalculateRule.class)));
        if(log.isDebugEnabled()){
            log.debug("舍入规则处理开始,舍入规则分组的时间对={}",ruleTimeBucket.size());
        }
        if(CollectionUtils.isEmpty(ruleTimeBucket)){
            return result;
        }
        for(Map.Entry<VaCalculateRule, List<TieDataNodeStd>> entry:ruleTimeBucket.entrySet()){
            VaCalculateRule vaCalculateRule = entry.getKey();
            List<TieDataNodeStd> ruleNodes = entry.getValue();
            //汇总数据
            BigDecimal sumDays = BigDecimal.ZERO;
            BigDecimal sumSeconds = BigDecimal.ZERO;
            for(TieDataNodeStd timeBucketStd:ruleNodes){
                List<AttItemInstance> attItemInstances = timeBucketStd.getAttItemInstances();
                BigDecimal timeBucketStdDays = attItemInstances.stream().map(AttItemInstance::getDay)
                        .reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
                sumDays = sumDays.add(timeBucketStdDays);
                BigDecimal timeBucketStdSeconds = attItemInstances.stream().map(AttItemInstance::getSecondDecimal)
                        .reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
                sumSeconds = sumSeconds.add(timeBucketStdSeconds);
            }
            // A group without a rule is skipped after summing and produces no output.
            if(vaCalculateRule == null){
                continue;
            }
            // A rule whose round rule id has no wrapper in the map falls through to the
            // pass-through branch below.
            RoundWrapper roundWrapper = roundWrapperMap.get(vaCalculateRule.getRoundRuleId());
            if(roundWrapper != null){
                //基础项目按照舍入规则舍入
                AttItemSpec attItemSpec = attItemSpecData.getByBidAndDate(vaCalculateRule.getRoundAttId(),chainDate);
                // Seconds and days are rounded independently with the same wrapper, item spec and
                // shift spec; the rounded seconds fill both the first and third amounts of the new
                // instance.
                BigDecimal roundSeconds = RoundRuleService.roundValue(roundWrapper,sumSeconds,attItemSpec,shiftSpec);
                BigDecimal roundDays = RoundRuleService.roundValue(roundWrapper,sumDays,attItemSpec,shiftSpec);
                AttItemInstance newItemInstance = new AttItemInstance(attItemSpec, roundSeconds, roundDays, roundSeconds,null);
                //计算记录添加舍入记录
                EvaluationRuleModel evaluationRule = EvaluationRuleModel.of(vaCalculateRule.getRoundRuleId(), "wtbd_roundrule");
                AttItemValue attItemValue = AttItemValue.builder()
                        .parentDataNodes(new ArrayList<>(entry.getValue()))
                        .attItemInstance(newItemInstance)
                        .matchedRule(entry.getKey())
                        .evaluationRule(evaluationRule)
                        .build();
                result.add(attItemValue);
                //创建舍入差值考勤记录
                BigDecimal roundedValueSeconds = sumSeconds.subtract(roundSeconds);
                BigDecimal roundedValueDays = sumDays.subtract(roundDays);
                // Only the seconds difference decides; when seconds are unchanged no difference
                // record is written, even if the day difference is non-zero.
                if(roundedValueSeconds.compareTo(BigDecimal.ZERO)==0){
                    continue;
                }
                // The difference record uses the fixed rounded-difference item and shares the
                // round rule's evaluation record with the rounded value, so both trace back to the
                // same round rule.
                AttItemSpec roundedAttItemSpec = attItemSpecData.getByBidAndDate(OverworkAttendanceEnum.VA_ROUNDED_DIFF.getBid(),chainDate);
                AttItemInstance roundedItemInstance = new AttItemInstance(roundedAttItemSpec, roundedValueSeconds, roundedValueDays, roundedValueSeconds, null);
                AttItemValue roundedItemValue = AttItemValue.builder()
                        .parentDataNodes(new ArrayList<>(entry.getValue()))
                        .attItemInstance(roundedItemInstance)
                        .matchedRule(entry.getKey())
                        .evaluationRule(evaluationRule)
                        .build();
                result.add(roundedItemValue);
            } else {
                // Without a wrapper each source instance becomes its own value with the same item,
                // seconds and days, and its evaluation record points to the vacation calculation
                // rule instead of a round rule.
                for(TieDataNodeStd timeBucketStd:ruleNodes){
                    List<AttItemInstance> attItemInstances = timeBucketStd.getAttItemInstances();
                    for(AttItemInstance attItemInstance:attItemInstances){
                        AttItemSpec attItemSpec = attItemInstance.getAttItemSpec();
                        AttItemInstance newItemInstance = new AttItemInstance(attItemSpec,
                                attItemInstance.getSecondDecimal(),
                                attItemInstance.getDay(),
                                attItemInstance.getSecondDecimal(), null);
                        EvaluationRuleModel evaluationRule = EvaluationRuleModel.of(entry.getKey().getId(),
                                "wtp_varule");
                        // Every pass-through value lists all nodes of the group as parents, not
                        // only the node its instance came from.
                        AttItemValue attItemValue = AttItemValue.builder()
                                .parentDataNodes(new ArrayList<>(entry.getValue()))
                                .attItemInstance(newItemInstance)
                                .matchedRule(entry.getKey())
                                .evaluationRule(evaluationRule)
                                .build();
                        result.add(attItemValue);
                    }
                }
            }
        }
        log.debug("舍入规则处理结束....");
        return result;
    }


}
