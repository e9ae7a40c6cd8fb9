/*
 * One time-sequenced version of an attendance rule: the bids of the should-attend day and hour
 * items, the time-sequenced attend configuration, and the list of calculation strategies. All
 * fields are final and set once in the constructor. The list and the TimeSeqBo are stored by
 * reference, so callers share them with this object.
 */
package kd.wtc.wtes.business.model.attconfig;

import java.util.List;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

/**
 * 考勤规则的一个版本: 应出勤天数/时长项目、出勤配置和各计算策略(按顺序匹配)
 */
public class AttRule extends AbstractTimeSeqVersion {
    private static final long serialVersionUID = 1L;

    /** 应出勤天数项目bid */
    private final long shouldAttendDay;
    /** 应出勤时长项目bid */
    private final long shouldAttendHour;
    private final TimeSeqBo<AttendConfig> attendConfigTimeSeqBo;
    /**
     * The list keeps the order it was given in, which is the order any first-match search over it
     * sees.
     */
    private final List<AttRuleCal> attRuleCals;

    public AttRule(TimeSeqInfo timeSeqInfo, long shouldAttendDay, long shouldAttendHour,
                   TimeSeqBo<AttendConfig> attendConfigTimeSeqBo, List<AttRuleCal> attRuleCals) {
        super(timeSeqInfo);
        this.shouldAttendDay = shouldAttendDay;
        this.shouldAttendHour = shouldAttendHour;
        this.attendConfigTimeSeqBo = attendConfigTimeSeqBo;
        this.attRuleCals = attRuleCals;
    }

    public long getShouldAttendDay() {
        return shouldAttendDay;
    }

    public long getShouldAttendHour() {
        return shouldAttendHour;
    }

    public TimeSeqBo<AttendConfig> getAttendConfigTimeSeqBo() {
        return attendConfigTimeSeqBo;
    }

    public List<AttRuleCal> getAttRuleCals() {
        return attRuleCals;
    }
}
