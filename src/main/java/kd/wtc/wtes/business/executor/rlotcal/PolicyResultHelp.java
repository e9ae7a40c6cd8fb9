/*
 * Calls the rule engine for overtime-style packages and for increase/decrease plans, and turns the
 * returned policy results into rule versions or tagged values. callRuleEngine builds a RuleParam
 * from the given enum's scene settings and the context's person and date. The public methods map
 * rule ids through RuleEngineMetaData to business rules and take the version valid on the
 * calculation date.
 */
package kd.wtc.wtes.business.executor.rlotcal;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.ruleengine.RuleEngineQueryServiceImpl;
import kd.wtc.wtes.business.core.engine.TieEngineCallbackEvent;
import kd.wtc.wtes.business.model.OtAttPackage;
import kd.wtc.wtes.business.model.RuleEngineEnum;
import kd.wtc.wtes.business.model.rlid.IncrDecrPlan;
import kd.wtc.wtes.business.model.rlid.IncrDecrRule;
import kd.wtc.wtes.business.model.rlotcal.OtRulePackage;
import kd.wtc.wtes.business.ruleengine.RuleEngineMetaData;
import kd.wtc.wtes.business.ruleengine.RuleEngineService;
import kd.wtc.wtes.business.ruleengine.RuleParam;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.hr.hbp.common.model.ruleengine.PolicyResult;

/**
 * 按规则引擎的策略结果取方案的规则和配置(方案的取规则方式为"2"时)
 */
public final class PolicyResultHelp {

    /** 取规则方式: 按规则引擎 */
    static final String RULE_WAY_ENGINE = "2";

    private PolicyResultHelp() {
    }

    /** 方案是否按规则引擎取规则 */
    public static boolean isRuleEngineByPlanID(long planId) {
        // The association map is queried for this single plan id. A plan with no entry gives null,
        // which does not equal "2", so it reads as not using the engine.
        return RULE_WAY_ENGINE.equals(RuleEngineQueryServiceImpl.getInstance()
                .queryRuleEngineAssociation(Collections.singletonList(planId)).get(planId));
    }

    /** 策略结果中的规则在计算日期有效的版本, 按结果顺序 */
    public static List<OtRulePackage> getRuleConfigByPolicyResult(RuleEngineEnum ruleEngineEnum, TieContextStd context, OtAttPackage attOtPackage) {
        List<PolicyResult> policyResults = callRuleEngine(ruleEngineEnum, context, attOtPackage);
        RuleEngineMetaData ruleEngineMetaData = ContextUtil.getRuleEngineMetaData(context);
        // Rule ids unknown to the metadata are dropped, and so are rules with no version on the
        // date. The cast assumes every returned rule holds OtRulePackage versions.
        return RuleEngineService.getRuleIds(policyResults).stream()
                .map(ruleEngineMetaData::getBizRuleById)
                .filter(Objects::nonNull)
                .map(ruleBo -> (OtRulePackage) ruleBo.getVersionByDate(context.getChainDate()))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /** 策略结果中某个返回值的取值 */
    public static Set<Object> getConfigByPolicyResult(RuleEngineEnum ruleEngineEnum, TieContextStd context, OtAttPackage attOtPackage, String tag) {
        // The engine is called again on every invocation; the tag selects which returned values
        // are collected into the set.
        return RuleEngineService.getEnumsByTag(callRuleEngine(ruleEngineEnum, context, attOtPackage), tag);
    }

    /**
     * 考勤期间汇总回调中, 增减计划按规则引擎取该人员在该日期的增减计算规则(取第一个匹配且当日有效的规则), 没有时为null
     */
    public static IncrDecrRule getIncrRuleEngineRule(TieEngineCallbackEvent callbackEvent, IncrDecrPlan incrDecrPlan,
            LocalDate chainDate, Long personId) {
        RuleEngineEnum ruleEngineEnum = RuleEngineEnum.idp;
        // The scene is fixed to RuleEngineEnum.idp. The plan id, person, date and the callback
        // event's init parameters complete the request.
        RuleParam ruleParam = new RuleParam(ruleEngineEnum.getSceneNumber(), ruleEngineEnum.getBizApp(), incrDecrPlan.getId(),
                personId, chainDate, callbackEvent.getInitParams());
        ruleParam.setScenePlanName(ruleEngineEnum.getScenePlanName());
        List<PolicyResult> policyResults = RuleEngineService.callRuleEngine(ruleParam, callbackEvent, chainDate, personId);
        // The metadata is read from the init parameters under the key RULE_ENGINE. It must be
        // present before this callback runs, or the stream below fails on a null reference.
        RuleEngineMetaData ruleEngineMetaData = (RuleEngineMetaData) callbackEvent.getInitParams().get("RULE_ENGINE");
        return RuleEngineService.getRuleIds(policyResults).stream()
                .map(ruleEngineMetaData::getBizRuleById)
                .filter(Objects::nonNull)
                .map(ruleBo -> (IncrDecrRule) ruleBo.getVersionByDate(chainDate))
                .filter(Objects::nonNull)
                .findFirst().orElse(null);
    }

    private static List<PolicyResult> callRuleEngine(RuleEngineEnum ruleEngineEnum, TieContextStd context, OtAttPackage attOtPackage) {
        RuleParam ruleParam = new RuleParam(ruleEngineEnum.getSceneNumber(), ruleEngineEnum.getBizApp(), attOtPackage.getId(),
                context.getAttPersonId(), context.getChainDate(), context.getInitParams());
        ruleParam.setScenePlanName(ruleEngineEnum.getScenePlanName());
        return RuleEngineService.callRuleEngine(ruleParam, context);
    }
}
