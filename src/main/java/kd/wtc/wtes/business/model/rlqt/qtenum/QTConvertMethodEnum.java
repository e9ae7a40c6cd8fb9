/*
 * These are the two values of QTTurnOverConvert.convertMethod.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

/**
 * 离职折算方式: 按自然日折算、按休假天数折算
 */
public enum QTConvertMethodEnum {
    CONVERT_NATURAL_DAY,
    CONVERT_LEAVE_DAY
}
