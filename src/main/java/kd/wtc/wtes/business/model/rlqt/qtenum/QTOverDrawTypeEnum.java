/*
 * These are the two values of QTCarryDown.carryType, which selects fixValue or percentValue.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

/**
 * 结转额度的取值: 固定值、按比例
 */
public enum QTOverDrawTypeEnum {
    OVER_FIX,
    OVER_PERCENT
}
