/*
 * Chain-registered view of a time bucket. Each getter casts the core's payload to TimeBucket and
 * forwards to it, and unwrapAndCopy hands back a mutable clone that a step can change and register
 * as a new node. The constructor accepts any payload type, but a payload that is not a TimeBucket
 * makes each of these getters fail with ClassCastException, which is why TieDataNodeStd.of builds
 * this class only for TimeBucket payloads.
 */
package kd.wtc.wtes.business.std.datanode;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Set;

import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtes.business.core.datanode.TieDataNodeCore;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.rlra.AttendanceBillTag;
import kd.wtc.wtes.business.model.rlra.ShiftTimeBucketPropertyEnum;
import kd.wtc.wtes.common.util.LabelSet;

/**
 * 计算链上的时间段节点
 */
public class TimeBucketStd extends TieDataNodeStd implements ITimeBucket {

    public TimeBucketStd(TieDataNodeCore<? extends TieDataNode> core) {
        super(core);
    }

    private TimeBucket bucket() {
        // Reads the core's payload on each call instead of caching it.
        return (TimeBucket) core.getData();
    }

    /**
     * 复制出一个可修改的时间段, 父节点与本节点相同
     */
    public TimeBucket unwrapAndCopy() {
        // The copy has its own parent, item and punch-tag collections, so editing it leaves the
        // registered bucket's collections untouched.
        return bucket().clone();
    }

    @Override
    public LocalDateTime getStartTime() {
        return bucket().getStartTime();
    }

    @Override
    public LocalDateTime getEndTime() {
        return bucket().getEndTime();
    }

    @Override
    public int getDurationOfSecond() {
        return bucket().getDurationOfSecond();
    }

    public LocalDate getShiftDate() {
        return bucket().getShiftDate();
    }

    public DateAttribute getDateAttribute() {
        return bucket().getDateAttribute();
    }

    public ShiftSpec getShiftSpec() {
        return bucket().getShiftSpec();
    }

    public ShiftTimeBucketPropertyEnum getShiftTimeBucketProperty() {
        return bucket().getShiftTimeBucketProperty();
    }

    public Long getShiftTimeBucketSeqId() {
        return bucket().getShiftTimeBucketSeqId();
    }

    public LabelSet getLabelSet() {
        return bucket().getLabelSet();
    }

    @Override
    public AttendanceBillTag getAttendanceBillTag() {
        return bucket().getAttendanceBillTag();
    }

    @Override
    public Set<String> getPunchCardTag() {
        return bucket().getPunchCardTag();
    }
}
