/* Stand-in for the platform SDK's attendance item value made by a plug-in (can't be had): item, value, days and seconds. */
package kd.sdk.wtc.wtes.business.tie.model.attitem;

import java.math.BigDecimal;

public class AttItemInstanceExt {

    private final AttItemSpecExt attItemSpecExt;
    private final BigDecimal itemValue;
    private final BigDecimal day;
    private final BigDecimal secondDecimal;

    public AttItemInstanceExt(AttItemSpecExt attItemSpecExt, BigDecimal itemValue, BigDecimal day, BigDecimal secondDecimal) {
        this.attItemSpecExt = attItemSpecExt;
        this.itemValue = itemValue;
        this.day = day;
        this.secondDecimal = secondDecimal;
    }

    public AttItemSpecExt getAttItemSpecExt() {
        return attItemSpecExt;
    }

    public BigDecimal getItemValue() {
        return itemValue;
    }

    public BigDecimal getDay() {
        return day;
    }

    public BigDecimal getSecondDecimal() {
        return secondDecimal;
    }
}
