/*
 * Holds one time-sequenced version of an increase/decrease plan, fixed at construction: a string
 * code for how the rule is obtained, and a TimeSeqBo of IncrDecrRule. Each rule's Tuples lead on
 * to IncrDecrConf and its entries. There are no setters, so a changed plan version means a new
 * object.
 */
package kd.wtc.wtes.business.model.rlid;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

/**
 * 增减计划(考勤档案的增减方案)的一个版本
 */
public class IncrDecrPlan extends AbstractTimeSeqVersion {

    private static final long serialVersionUID = 1L;

    /** 取规则方式: "2" 按规则引擎, 其他取计划上的增减计算规则 */
    private final String setRuleWay;

    /** 计划上的增减计算规则 */
    private final TimeSeqBo<IncrDecrRule> incrDecrRule;

    public IncrDecrPlan(TimeSeqInfo timeSeqInfo, String setRuleWay, TimeSeqBo<IncrDecrRule> incrDecrRule) {
        super(timeSeqInfo);
        this.setRuleWay = setRuleWay;
        this.incrDecrRule = incrDecrRule;
    }

    public String getSetRuleWay() {
        return setRuleWay;
    }

    public TimeSeqBo<IncrDecrRule> getIncrDecrRule() {
        return incrDecrRule;
    }
}
