/*
 * Shared base for overtime evaluators in the calculation chain. evaluate returns otExclusion when
 * the previous step produced no data nodes; otherwise it hands those nodes to
 * evaluator.doEvaluate. beforeEvaluator is meant to run first inside that call. It stores the
 * context, date, person, shift, attendance file and overtime package in instance fields, filters
 * the nodes and resolves the rule and scenes. It returns null to continue or an exclusion result
 * to stop. genAttItemInstances and genAttItemValues read those fields, so they give correct
 * results only after beforeEvaluator has succeeded for the same chain date.
 */
package kd.wtc.wtes.business.executor.rlotcal;

import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.common.enums.overwork.OverworkAttendanceEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.executor.common.InitHelper;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.OtAttPackage;
import kd.wtc.wtes.business.model.RuleEngineEnum;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.rlotcal.OtRulePackage;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.TieDataNode;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * @description : 加班计算Evaluator公用的一些功能
 */
public class OtCommonEvaluator {

    private static final Log logger = LogFactory.getLog(OtCommonEvaluator.class);


    /**
     * One INFO-level exclusion result shared by every call that finds no overtime-related time
     * pairs.
     */
    protected TieDataResultStd otExclusion =
            TieDataResultStd.exclusion(
                    new TieMessageStd(TieMsgLevel.INFO, ResManager.loadKDString("没有加班相关的时间对。", "OtCommonEvaluator_1", "wtc-wtes-business", new Object[0])));
    /**前置变量**/
    protected LocalDate chainDate = null;
    /**
     * Stays -1 until beforeEvaluator copies the person id from the context.
     */
    protected long attPersonId = -1;

    // 适用场景
    Set<String> otsceneSet = new HashSet();

    protected ShiftTableSingle shiftTableSingle = null;
    protected ShiftSpec shiftSpec = null;
    protected AttFileModel attFileModel = null;
    protected OtAttPackage attOtPackage = null;
    protected OtRulePackage ruleConfig = null;
    protected AttItemSpecData attItemSpecData = null;

    /**
     * Replaced with a fresh empty list each time beforeEvaluator succeeds, so nodes from an
     * earlier evaluation do not carry over.
     */
    protected List<TieDataNode> tieDataNodeList = null;
    /**
     * Nodes from the previous step that survive the filter in beforeEvaluator.
     */
    List<TieDataNodeStd> tieDataNodeStdList = null;

    protected TieContextStd context ;

    /**evaluate常用逻辑**/
    protected TieDataResultStd evaluate(TieContextStd context, TieEvaluatorStd evaluator){
        logger.debug("start otcal {} context.getAttPersonId():{} context.getRawTimeBuckets().isEmpty():{} ", this.getClass().getSimpleName(), context.getAttPersonId(), context.getRawTimeBuckets().isEmpty());
        // With no nodes from the previous step, doEvaluate is not called at all.
        if (context.getDataNodesOfPrevStepExecutor().isEmpty()) {
            return otExclusion;
        }
        return evaluator.doEvaluate(context, context.getDataNodesOfPrevStepExecutor());
    }

    /** 基础数据获取方法**/
    protected TieDataResultStd beforeEvaluator(TieContextStd context, List<TieDataNodeStd> dataNodes) {
        if(CollectionUtils.isEmpty(dataNodes)){
            return otExclusion;
        }
        this.context=context;
        chainDate = context.getChainDate();
        attPersonId = context.getAttPersonId();

        // The shift spec and overtime package are both taken for chainDate, so a person without a
        // package on that date stops here with a WARNING exclusion.
        shiftTableSingle = ContextUtil.getCurrentShiftTable(context);
        shiftSpec = shiftTableSingle.getShiftSpec(chainDate);
        attFileModel = ContextUtil.getCurrentAttFile(context);
        attOtPackage = attFileModel.getAttOtPackage(chainDate);
        if (Objects.isNull(attOtPackage)) {
            return showMessage("attOtPackage");
        }

        attItemSpecData = ContextUtil.getAttItemSpecData(context);

        // 过滤掉含有OT_INVALID带入项或时长为0的节点
        AttItemSpec invalidAttItem = attItemSpecData.getByBidAndDate(OverworkAttendanceEnum.OT_INVALID.getBid(), chainDate);
        tieDataNodeStdList = dataNodes.stream()
                .filter(item->{
                    // 遍历时间点每一个带入项 有一个无效或为0的就跳过
                    for (AttItemInstance attItemInstance : item.getAttItemInstances()) {
                        // A node is dropped if any one of its instances is the invalid item, or
                        // has zero seconds, or has zero days. For example, a node with instances
                        // of 3600 and 0 seconds is removed.
                        if (attItemInstance.getAttItemSpec().equals(invalidAttItem) || attItemInstance.getSecondDecimal().compareTo(BigDecimal.ZERO) == 0
                                || BigDecimal.ZERO.compareTo(attItemInstance.getDay()) == 0){
                            return false;
                        }
                    }
                    return  true;
                }).collect(Collectors.toList());

        // setOtSence runs before the null check, so the scene set is already updated when the
        // method returns the ruleConfig warning.
        ruleConfig = getRuleConfig(context);
        setOtSence();
        if (ruleConfig == null) {
            return showMessage("ruleConfig");
        }
        // A null return tells the caller that setup succeeded and evaluation should continue.
        tieDataNodeList = new LinkedList<>();
        return null;
    }

    /**
     * The same text is logged at warn level and returned as a WARNING exclusion naming the missing
     * property.
     */
    protected TieDataResultStd showMessage(String property) {
        logger.warn(String.format("There is no %s exists for attPersonId=%s, chainDate=%s", property, attPersonId, chainDate));
        return TieDataResultStd.exclusion(
                new TieMessageStd(TieMsgLevel.WARNING, String.format("There is no %s exists for attPersonId=%s, chainDate=%s", property, attPersonId, chainDate)));
    }

    /**
     * When ruleWay is "2", the first rule from the policy result is used, or null if there is
     * none. Otherwise the version of the plan's rule list that applies on chainDate is used, and
     * an empty list gives null.
     */
    private OtRulePackage getRuleConfig(TieContextStd context) {
        OtRulePackage otRulePackage = null;
        if(!PolicyResultHelp.RULE_WAY_ENGINE.equals(attOtPackage.getRuleWay()) ){
            TimeSeqAvailableBo<OtRulePackage> rule = attOtPackage.getRuleList();
            if(!rule.isEmpty()) {
                otRulePackage = rule.getVersionByDate(chainDate);
            }
        } else{
            List<OtRulePackage> list = PolicyResultHelp.getRuleConfigByPolicyResult(RuleEngineEnum.otp, context, attOtPackage);
            otRulePackage = WTCCollections.isEmpty(list)? null : list.get(0);
        }
        return otRulePackage;
    }


    /**
     * Scenes come from the policy result's "otscene" configuration, split on commas, when ruleWay
     * is "2". Otherwise they come from the set stored on the package.
     */
    private void setOtSence() {
        if(PolicyResultHelp.RULE_WAY_ENGINE.equals(attOtPackage.getRuleWay())){
            Set<Object> otscenes = PolicyResultHelp.getConfigByPolicyResult(RuleEngineEnum.otp, context, attOtPackage, "otscene");
            for (Object otscene : otscenes) {
                otsceneSet = Sets.newHashSet(otscene.toString().split(",")) ;
            }
        }else{
            otsceneSet = attOtPackage.getOtscenes();
        }
    }

    /**
     * Keeps, in input order, only item ids that have a spec on chainDate. For example, with ids
     * [5, 7] and a spec only for 7, the result is [7]. Null, empty or fully filtered input gives
     * an immutable empty list.
     */
    public List<Long> getFilterList(Collection<Long> attItemList) {
        // 过滤掉当天没有有效配置的带入项
        if (Objects.isNull(attItemList) || attItemList.isEmpty()) {
            return Collections.emptyList();
        }
        List<Long> effectAttItemId = attItemList.stream().filter(itemId -> attItemSpecData.getByBidAndDate(itemId, chainDate) != null).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(effectAttItemId)) {
            return Collections.emptyList();
        }
        return effectAttItemId;
    }

    /**
     * 生成带入项实例
     *
     * @param attItemList 带入项的配置
     * @param timeSec     原始时长
     * @return 带入项实例
     */
    protected List<AttItemInstance> genAttItemInstances(Collection<Long> attItemList, BigDecimal timeSec) {
        List<AttItemInstance> instances = new ArrayList<>(10);
        List<Long> dropAttItemIds = getFilterList(attItemList);
        for (Long dropAttItemId : dropAttItemIds) {
            // The spec is looked up again for the same id and date, so it is never null here,
            // because getFilterList kept only ids that have one.
            AttItemInstance attItem = InitHelper.createAttItem(chainDate, timeSec, shiftTableSingle, attItemSpecData.getByBidAndDate(dropAttItemId, chainDate));
            instances.add(attItem);
        }
        return instances;
    }

    /**
     * 生成带入项值
     * @param attItemList 带入项的配置
     * @param timeSec 原始时长
     * @param evaluationRuleModel 规则说明
     * @param parentDataNodes 明细的父节点
     * @return 带入项值
     */
    protected List<AttItemValue> genAttItemValues(Collection<Long> attItemList, BigDecimal timeSec,
                                                  EvaluationRuleModel evaluationRuleModel,
                                                  Collection<TieDataNodeStd> parentDataNodes) {
        // Each instance becomes one value with the same rule description and the given parent
        // nodes.
        List<AttItemInstance> instances = genAttItemInstances(attItemList,timeSec);
        return instances.stream()
                .map(attItemInstance ->  AttItemValue.builder()
                        .parentDataNodes(parentDataNodes)
                        .evaluationRule(evaluationRuleModel)
                        .attItemInstance(attItemInstance)
                        .build())
                .collect(Collectors.toList());
    }



}
