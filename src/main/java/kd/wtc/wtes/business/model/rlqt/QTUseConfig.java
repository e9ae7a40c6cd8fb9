/*
 * Holds one time-sequenced version of a quota usage configuration with two attendance item ids,
 * filled by setters after construction. Both are primitive longs, so an item never set reads 0 and
 * cannot be told apart from an id of 0.
 */
package kd.wtc.wtes.business.model.rlqt;

import java.io.Serializable;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

/**
 * 额度使用配置的一个版本: 已用时长和冻结时长记到的考勤项目
 */
public class QTUseConfig extends AbstractTimeSeqVersion implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 已用时长项目
     */
    private long useDuration;
    /**
     * 冻结时长项目
     */
    private long freeze;

    public QTUseConfig(TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
    }

    public long getUseDuration() {
        return useDuration;
    }

    public void setUseDuration(long useDuration) {
        this.useDuration = useDuration;
    }

    public long getFreeze() {
        return freeze;
    }

    public void setFreeze(long freeze) {
        this.freeze = freeze;
    }
}
