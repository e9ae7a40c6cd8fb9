/*
 * Finds the quota rule version a quota scheme applies on a given date. A scheme that does not use
 * the rule engine uses its own attached rule. Otherwise the rule engine is called for the person
 * and date, and the returned ids carrying the quota rule tag are mapped to their versions through
 * the RULE_ENGINE init param. No remaining version gives null, and more than one fails.
 */
package kd.wtc.wtes.business.quota.util;

import java.time.LocalDate;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.model.ruleengine.PolicyResult;
import kd.wtc.wtes.business.model.RuleEngineEnum;
import kd.wtc.wtes.business.model.rlqt.QTRule;
import kd.wtc.wtes.business.model.rlqt.QTScheme;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.ruleengine.RuleEngineMetaData;
import kd.wtc.wtes.business.ruleengine.RuleEngineService;
import kd.wtc.wtes.business.ruleengine.RuleParam;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * 取定额方案在某日适用的定额规则: 方案直接挂的规则版本, 或由规则引擎为考勤人匹配的规则版本
 */
public final class QuotaRuleConfigUtils {

    /**
     * This tag picks quota rule ids out of the policy results. It equals the entity number
     * QtRuleInitializer loads, and the versions found for these ids are cast to QTRule below.
     */
    private static final String QT_RULE_TAG = "wtp_qtrule";

    private QuotaRuleConfigUtils() {
    }

    /**
     * 没有规则或规则在该日没有版本时为null; 规则引擎返回多个有效规则时抛出业务异常
     */
    public static QTRule getRuleConfig(QuotaContextStd context, QTScheme qtScheme, LocalDate date) {
        if (!qtScheme.isRuleEngine()) {
            return qtScheme.getQtRule() == null ? null : qtScheme.getQtRule().getVersionByDate(date);
        }
        // The scheme id is sent in the plan version position of the call, together with the
        // person, the date and the context's init params.
        RuleParam ruleParam = new RuleParam(RuleEngineEnum.qt.getSceneNumber(), RuleEngineEnum.qt.getBizApp(),
                qtScheme.getId(), context.getAttPersonId(), date, context.getInitParams());
        ruleParam.setScenePlanName(RuleEngineEnum.qt.getScenePlanName());
        List<PolicyResult> policyResults = RuleEngineService.callQtRuleEngine(ruleParam, context, date);
        Set<Long> ids = RuleEngineService.getRuleIdsByTag(policyResults, QT_RULE_TAG);
        if (CollectionUtils.isEmpty(ids)) {
            return null;
        }
        RuleEngineMetaData ruleEngineMetaData = (RuleEngineMetaData) context.getInitParam("RULE_ENGINE");
        // Each tagged id is resolved to its version on the date. Ids whose rule has no version on
        // that date are dropped before the count is checked.
        List<QTRule> rules = ids.stream()
                .map(id -> (QTRule) ruleEngineMetaData.getBizRuleById(id).getVersionByDate(date))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        if (rules.isEmpty()) {
            return null;
        }
        // Two or more versions valid on the same date are rejected rather than one of them being
        // chosen.
        if (rules.size() > 1) {
            throw new KDBizException(ResManager.loadKDString("定额方案里的规则引擎只能配置一个规则返回", "QuotaRuleConfigUtils_0",
                    "wtc-wtes-business", new Object[0]));
        }
        return rules.get(0);
    }
}
