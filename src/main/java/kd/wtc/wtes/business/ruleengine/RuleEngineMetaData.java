/*
 * The RULE_ENGINE init param: rule-engine configuration per scene plan version id, and the
 * versioned business rules (built by the rule initializers) per rule id that the rule service
 * may return.
 */
package kd.wtc.wtes.business.ruleengine;

import java.util.Map;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;

public class RuleEngineMetaData {

    private final Map<Long, RuleEngineConf> planId2Conf;

    private final Map<Long, ? extends TimeSeqBo<? extends AbstractTimeSeqVersion>> bizRuleMap;

    public RuleEngineMetaData(Map<Long, RuleEngineConf> planId2Conf,
                              Map<Long, ? extends TimeSeqBo<? extends AbstractTimeSeqVersion>> bizRuleMap) {
        this.planId2Conf = planId2Conf;
        this.bizRuleMap = bizRuleMap;
    }

    public RuleEngineConf getRuleEngineConfByPlanId(Long planVersionId) {
        return planVersionId == null ? null : planId2Conf.get(planVersionId);
    }

    public TimeSeqBo<? extends AbstractTimeSeqVersion> getBizRuleById(Long ruleId) {
        return bizRuleMap.get(ruleId);
    }
}
