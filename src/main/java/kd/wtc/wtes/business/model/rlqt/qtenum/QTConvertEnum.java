/*
 * Three plain constants with no fields, compared by identity or switch.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

/**
 * 折算方式: 不折算、按天折算、按月折算
 */
public enum QTConvertEnum {
    CONVERT_NONE,
    CONVERT_DAY,
    CONVERT_MONTH
}
