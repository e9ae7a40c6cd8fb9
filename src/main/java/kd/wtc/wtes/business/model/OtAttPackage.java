/*
 * One time-sequenced version of an overtime plan, built on AbstractTimeSeqVersion and carrying the
 * rule versions, the rule fetch mode and the overtime scenes.
 */
package kd.wtc.wtes.business.model;

import java.util.Set;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtes.business.model.rlotcal.OtRulePackage;

/**
 * 加班方案的一个版本: 规则的各版本、取规则方式和加班场景
 */
public class OtAttPackage extends AbstractTimeSeqVersion {
    private static final long serialVersionUID = 1L;

    private final TimeSeqAvailableBo<OtRulePackage> ruleList;
    /** 取规则方式: "2" 为按规则引擎的策略结果取 */
    private final String ruleWay;
    private final Set<String> otscenes;

    public OtAttPackage(long id, String number, TimeSeqInfo timeSeqInfo, TimeSeqAvailableBo<OtRulePackage> ruleList,
                        String ruleWay, Set<String> otscenes) {
        // The time sequence info goes to the superclass; the rule list, fetch mode and scene set
        // are kept as the same objects passed in.
        super(timeSeqInfo);
        this.ruleList = ruleList;
        this.ruleWay = ruleWay;
        this.otscenes = otscenes;
    }

    public TimeSeqAvailableBo<OtRulePackage> getRuleList() {
        return ruleList;
    }

    public String getRuleWay() {
        return ruleWay;
    }

    public Set<String> getOtscenes() {
        return otscenes;
    }
}
