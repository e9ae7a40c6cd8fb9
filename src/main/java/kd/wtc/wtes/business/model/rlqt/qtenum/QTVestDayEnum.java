/*
 * These are the two values of QTCarryDown.vestDay, which is null when unset.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

/**
 * 结转额度的归属日期: 下期生成开始日、本期结束日
 */
public enum QTVestDayEnum {
    QT_NEXT_GENG_STARTDAY,
    QT_CUR_ENDDAY
}
