/*
 * These are the values of QTCarryDown's carryStartDate and carryEndDate fields.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

/**
 * 日期取值: 期间开始日期、期间结束日期
 */
public enum QTDateConfigTypeEnum {
    QT_DATE_START,
    QT_DATE_END
}
