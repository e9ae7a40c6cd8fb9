/*
 * Holds one calculated attendance item value together with its item snapshot, day count, seconds
 * and unit. Both short constructors delegate to the full one: count items get zero days and zero
 * seconds, while duration items reuse the seconds as the value.
 */
package kd.wtc.wtes.business.model;

import java.math.BigDecimal;

import kd.wtc.wtbs.common.enums.AttitemUnitEnum;

/**
 * 考勤项目值: 项目快照及其取值(次数型项目的值、天数、秒数)
 */
public class AttItemInstance {
    private final AttItemSpec attItemSpec;
    private final BigDecimal itemValue;
    private final BigDecimal day;
    private final BigDecimal secondDecimal;
    private final AttitemUnitEnum unit;

    /** 次数型项目: 只有值, 天数和秒数为0 */
    public AttItemInstance(AttItemSpec attItemSpec, BigDecimal itemValue) {
        this(attItemSpec, itemValue, BigDecimal.ZERO, BigDecimal.ZERO, null);
    }

    /** 时长型项目: 天数和秒数, 值取秒数 */
    public AttItemInstance(AttItemSpec attItemSpec, BigDecimal day, BigDecimal secondDecimal) {
        // For example, 0.5 days and 14400 seconds store 14400 as itemValue, 0.5 as day and 14400
        // as secondDecimal.
        this(attItemSpec, secondDecimal, day, secondDecimal, null);
    }

    public AttItemInstance(AttItemSpec attItemSpec, BigDecimal itemValue, BigDecimal day, BigDecimal secondDecimal, AttitemUnitEnum unit) {
        this.attItemSpec = attItemSpec;
        this.itemValue = itemValue;
        this.day = day;
        this.secondDecimal = secondDecimal;
        // An explicit unit wins. Otherwise the unit is derived from the snapshot's unit code, and
        // it stays null only when no snapshot is given.
        this.unit = unit != null || attItemSpec == null ? unit : AttitemUnitEnum.of(attItemSpec.getUnit());
    }

    public AttItemSpec getAttItemSpec() {
        return attItemSpec;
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

    public AttitemUnitEnum getUnit() {
        return unit;
    }

    @Override
    public String toString() {
        return "AttItemInstance{" + attItemSpec + ", value=" + itemValue + ", day=" + day + ", second=" + secondDecimal + '}';
    }
}
