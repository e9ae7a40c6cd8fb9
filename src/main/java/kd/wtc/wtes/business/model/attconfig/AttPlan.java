/*
 * One time-sequenced version of an attendance plan, holding the time-sequenced versions of its
 * attendance rule in a final field that is set once and returned by reference.
 */
package kd.wtc.wtes.business.model.attconfig;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

/**
 * 考勤方案的一个版本: 所用考勤规则的各版本
 */
public class AttPlan extends AbstractTimeSeqVersion {
    private static final long serialVersionUID = 1L;

    private final TimeSeqBo<AttRule> attRules;

    public AttPlan(TimeSeqInfo timeSeqInfo, TimeSeqBo<AttRule> attRules) {
        super(timeSeqInfo);
        this.attRules = attRules;
    }

    public TimeSeqBo<AttRule> getAttRules() {
        return attRules;
    }
}
