/*
 * Each constant carries a one-letter code, for example "B" for QT_END_EMPLOYMENT. It matches the
 * String vestDayMethod kept in QTDepartCarryDown.
 */
package kd.wtc.wtes.business.model.rlqt.qtenum;

/**
 * 离职结转的归属日期方式, type 为规则中保存的值: 离职日期、任职结束日(可按配置顺延)
 */
public enum QTDepartVestDayEnum {
    QT_DEPART_DATE("A"),
    QT_END_EMPLOYMENT("B");

    public final String type;

    QTDepartVestDayEnum(String type) {
        this.type = type;
    }
}
