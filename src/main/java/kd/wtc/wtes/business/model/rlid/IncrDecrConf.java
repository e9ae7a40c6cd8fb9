/*
 * Holds one time-sequenced version of an increase/decrease limit configuration. The TimeSeqInfo
 * goes to the superclass, while the suit-type code and the ordered IncrDecrConfEntry list are
 * fixed in the constructor with no setters. The list is kept by reference, so later changes to the
 * caller's list show through getEntry.
 */
package kd.wtc.wtes.business.model.rlid;

import java.util.List;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

/**
 * 增减计算限制条件配置的一个版本
 */
public class IncrDecrConf extends AbstractTimeSeqVersion {

    private static final long serialVersionUID = 1L;

    /** 适用类型: "1" 的配置不参与考勤期间汇总 */
    private final String suitType;

    /** 条件分录, 按顺序求值 */
    private final List<IncrDecrConfEntry> entry;

    public IncrDecrConf(TimeSeqInfo timeSeqInfo, String suitType, List<IncrDecrConfEntry> entry) {
        super(timeSeqInfo);
        this.suitType = suitType;
        this.entry = entry;
    }

    public String getSuitType() {
        return suitType;
    }

    public List<IncrDecrConfEntry> getEntry() {
        return entry;
    }
}
