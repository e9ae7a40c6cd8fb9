/*
 * Two plain constants with no fields, compared by identity or switch.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

/**
 * 条件变化后的额度生效时点: 按生成日期、按变动日期
 */
public enum QTConverTimeEnum {
    CONVERT_GENDATE,
    CONVERT_CHANGEDATE
}
