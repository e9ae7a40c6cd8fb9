/*
 * The delay units used by QTCarryDown and QTDepartCarryDown, each paired with an int count.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

/**
 * 顺延单位: 自然日、月
 */
public enum QTFloatUnitEnum {
    NATURAL_DAY,
    MONTH
}
