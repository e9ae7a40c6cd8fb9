/*
 * Departure handover conversion of a quota rule: how the enjoyed amount is converted when the
 * person leaves within the period, and the safety factor applied after the conversion.
 */
package kd.wtc.wtes.business.model.rlqt;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.wtc.wtes.business.model.rlqt.qtenum.QTConvertMethodEnum;

public class QTTurnOverConvert implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    /** 折算方式 */
    private QTConvertMethodEnum convertMethod;
    /** 安全系数 */
    private BigDecimal safActor;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public QTConvertMethodEnum getConvertMethod() {
        return convertMethod;
    }

    public void setConvertMethod(QTConvertMethodEnum convertMethod) {
        this.convertMethod = convertMethod;
    }

    public BigDecimal getSafActor() {
        return safActor;
    }

    public void setSafActor(BigDecimal safActor) {
        this.safActor = safActor;
    }
}
