/*
 * The leaving-staff part of a carry-down rule: the item the remaining balance moves to, how the
 * vest day is chosen (QTDepartVestDayEnum type) and its optional delay.
 */
package kd.wtc.wtes.business.model.rlqt;

import java.io.Serializable;

import kd.wtc.wtes.business.model.rlqt.qtenum.QTFloatUnitEnum;

public class QTDepartCarryDown implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 离职结转项目 */
    private Long departAttItem;
    /** 归属日期方式 */
    private String vestDayMethod;
    /** 归属日期是否顺延 */
    private boolean dPDelay;
    private QTFloatUnitEnum vestDayFloatUnit;
    private int departCDDelay;

    public Long getDepartAttItem() {
        return departAttItem;
    }

    public void setDepartAttItem(Long departAttItem) {
        this.departAttItem = departAttItem;
    }

    public String getVestDayMethod() {
        return vestDayMethod;
    }

    public void setVestDayMethod(String vestDayMethod) {
        this.vestDayMethod = vestDayMethod;
    }

    public boolean getDPDelay() {
        return dPDelay;
    }

    public void setDPDelay(boolean dPDelay) {
        this.dPDelay = dPDelay;
    }

    public QTFloatUnitEnum getVestDayFloatUnit() {
        return vestDayFloatUnit;
    }

    public void setVestDayFloatUnit(QTFloatUnitEnum vestDayFloatUnit) {
        this.vestDayFloatUnit = vestDayFloatUnit;
    }

    public int getDepartCDDelay() {
        return departCDDelay;
    }

    public void setDepartCDDelay(int departCDDelay) {
        this.departCDDelay = departCDDelay;
    }
}
