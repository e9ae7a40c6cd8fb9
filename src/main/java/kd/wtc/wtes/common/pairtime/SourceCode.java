package kd.wtc.wtes.common.pairtime;

/**
 * 时间点的来源
 */
public enum SourceCode {
    /** 无来源(拆分产生的时间点) */
    NONE,
    /** 打卡 */
    CARD,
    /** 班次 */
    SHIFT,
    /** 单据 */
    BILL
}
