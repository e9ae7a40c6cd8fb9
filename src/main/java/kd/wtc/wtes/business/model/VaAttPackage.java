/*
 * One time-sequenced version of a leave plan; the superclass takes the time sequence info, while
 * the rule fetch mode and the rule versions are set afterwards through setters.
 */
package kd.wtc.wtes.business.model;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtes.business.model.rlva.VaRulePackage;

/**
 * 休假方案的一个版本: 休假规则的各版本和取规则方式
 */
public class VaAttPackage extends AbstractTimeSeqVersion {
    private static final long serialVersionUID = 1L;

    /** 取规则方式: "2" 为按规则引擎的策略结果取 */
    private String ruleWay;
    /**
     * Starts as a new TimeSeqAvailableBo, so getVaRule returns an object even before setVaRule
     * runs; the setter does not reject null.
     */
    private TimeSeqAvailableBo<VaRulePackage> vaRule = new TimeSeqAvailableBo<>();

    public VaAttPackage(TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
    }

    public String getRuleWay() {
        return ruleWay;
    }

    public void setRuleWay(String ruleWay) {
        this.ruleWay = ruleWay;
    }

    public TimeSeqAvailableBo<VaRulePackage> getVaRule() {
        return vaRule;
    }

    public void setVaRule(TimeSeqAvailableBo<VaRulePackage> vaRule) {
        this.vaRule = vaRule;
    }
}
