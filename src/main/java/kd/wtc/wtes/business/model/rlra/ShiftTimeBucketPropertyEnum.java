package kd.wtc.wtes.business.model.rlra;

/**
 * 时间段在班次中的属性
 */
public enum ShiftTimeBucketPropertyEnum {
    /** 出勤段 */
    ATTENDANCE,
    /** 核心出勤段 */
    CORE_ATT,
    /** 休息段 */
    BREAK,
    /** 班外(加班)段 */
    OVERTIME
}
