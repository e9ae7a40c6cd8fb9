/*
 * Holds one time-sequenced version of a quota scheme: a rule-engine flag and a TimeSeqBo of QTRule
 * spanning that rule's versions. Both are filled by setters after construction, so ruleEngine
 * reads false and qtRule reads null until set.
 */
package kd.wtc.wtes.business.model.rlqt;

import java.io.Serializable;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

/**
 * 定额方案的一个版本: 直接挂定额规则, 或由规则引擎按人匹配定额规则
 */
public class QTScheme extends AbstractTimeSeqVersion implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 是否使用规则引擎
     */
    private boolean ruleEngine;
    /**
     * 定额规则(不使用规则引擎时)
     */
    private TimeSeqBo<QTRule> qtRule;

    public QTScheme(TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
    }

    public boolean isRuleEngine() {
        return ruleEngine;
    }

    public void setRuleEngine(boolean ruleEngine) {
        this.ruleEngine = ruleEngine;
    }

    public TimeSeqBo<QTRule> getQtRule() {
        return qtRule;
    }

    public void setQtRule(TimeSeqBo<QTRule> qtRule) {
        this.qtRule = qtRule;
    }
}
