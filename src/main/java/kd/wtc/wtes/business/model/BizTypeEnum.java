package kd.wtc.wtes.business.model;

/**
 * 数据源所属业务类型
 */
public enum BizTypeEnum {
    /** 考勤 */
    ATT,
    /** 加班 */
    OT,
    /** 休假 */
    VA,
    /** 出差 */
    TL
}
