/*
 * Read-only view of a time bucket, shared by the mutable bucket and its chain-registered wrapper
 * so callers can read either one the same way.
 */
package kd.wtc.wtes.business.std.datanode;

import java.time.LocalDateTime;
import java.util.Set;

import kd.wtc.wtes.business.model.rlra.AttendanceBillTag;

/**
 * 时间段的只读视图
 */
public interface ITimeBucket {
    LocalDateTime getStartTime();

    LocalDateTime getEndTime();

    int getDurationOfSecond();

    /** 时间段上的单据标记 */
    AttendanceBillTag getAttendanceBillTag();

    /** 时间段上的打卡标记编码 */
    Set<String> getPunchCardTag();
}
