/*
 * One time-sequence version of a leave rule, holding the list of per-leave-type calculation rows.
 * getId and getNumber report the version values once time-sequence info is attached, and the
 * constructor's id and number before that.
 */
package kd.wtc.wtes.business.model.rlva;

import java.util.ArrayList;
import java.util.List;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

/**
 * 休假规则(wtp_varule)的一个版本: 各休假类型的计算规则
 */
public class VaRulePackage extends AbstractTimeSeqVersion {
    private static final long serialVersionUID = 1L;

    private final long ruleId;
    private final String ruleNumber;
    private List<VaCalculateRule> vaCalculateRules = new ArrayList<>();

    public VaRulePackage(long id, String number) {
        this.ruleId = id;
        this.ruleNumber = number;
    }

    @Override
    public long getId() {
        return hasTimeSeqInfo() ? super.getId() : ruleId;
    }

    @Override
    public String getNumber() {
        return hasTimeSeqInfo() ? super.getNumber() : ruleNumber;
    }

    /**
     * Chainable form of the inherited setTimeSeqInfo, so a package can be built and versioned in
     * one expression.
     */
    public VaRulePackage setTimeSeqEntity(TimeSeqInfo timeSeqInfo) {
        setTimeSeqInfo(timeSeqInfo);
        return this;
    }

    public List<VaCalculateRule> getVaCalculateRules() {
        return vaCalculateRules;
    }

    /**
     * Stores the given list reference, so later changes by the caller show through
     * getVaCalculateRules.
     */
    public VaRulePackage setVaCalculateRules(List<VaCalculateRule> vaCalculateRules) {
        this.vaCalculateRules = vaCalculateRules;
        return this;
    }
}
