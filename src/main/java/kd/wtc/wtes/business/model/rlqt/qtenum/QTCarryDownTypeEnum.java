/*
 * These are the three values of QTCarryDown.carryDownMethod, which is null when unset.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

/**
 * 结转方式: 作废、结转到下期、结转到业务(结算)
 */
public enum QTCarryDownTypeEnum {
    QT_INVALID,
    QT_TO_NEXT,
    QT_TO_BUSINESS
}
