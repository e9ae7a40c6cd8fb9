/*
 * Holds one time-sequence version of a time-ascription rule, carrying only the time of day at
 * which its ascription day begins.
 */
package kd.wtc.wtes.business.executor.timeaffiliation.model;

import java.time.LocalTime;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

/**
 * 时间归属规则的一个版本: 一个归属日从哪个时刻开始(到次日该时刻结束);
 * 落在班次上下班时间内的时间归属班次日期
 */
public class TimeAscriptionRule extends AbstractTimeSeqVersion {
    private static final long serialVersionUID = 1L;

    private final LocalTime dayStartTime;

    public TimeAscriptionRule(TimeSeqInfo timeSeqInfo, LocalTime dayStartTime) {
        super(timeSeqInfo);
        // A null start time defaults to midnight, so getDayStartTime never returns null.
        this.dayStartTime = dayStartTime == null ? LocalTime.MIDNIGHT : dayStartTime;
    }

    public LocalTime getDayStartTime() {
        return dayStartTime;
    }
}
