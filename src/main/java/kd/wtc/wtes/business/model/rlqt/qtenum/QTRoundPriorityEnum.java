/*
 * Two plain constants with no fields, compared by identity or switch.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

/**
 * 取整顺序: 先取整再乘比例、先乘比例再取整
 */
public enum QTRoundPriorityEnum {
    ROUND_BEFORE,
    ROUND_AFTER
}
