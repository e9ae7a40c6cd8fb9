/*
 * Holds one time-sequenced version of a quota rule with a list of QTCalRule entries. The list
 * starts empty with capacity 4, and setQtRules replaces it with the caller's list reference rather
 * than a copy.
 */
package kd.wtc.wtes.business.model.rlqt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

/**
 * 定额规则的一个版本: 各额度类型的计算规则
 */
public class QTRule extends AbstractTimeSeqVersion implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<QTCalRule> qtRules = new ArrayList<>(4);

    public QTRule(TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
    }

    public List<QTCalRule> getQtRules() {
        return qtRules;
    }

    public void setQtRules(List<QTCalRule> qtRules) {
        this.qtRules = qtRules;
    }
}
