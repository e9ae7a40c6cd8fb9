/*
 * These are the two values carried by QTType through its constructor.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

/**
 * 额度生成方式: 固定值生成、按考勤记录动态生成
 */
public enum QTGenTypeEnum {
    GEN_FIX,
    GEN_DY
}
