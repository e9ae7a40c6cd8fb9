/*
 * Immutable holder for one attendance item's daily result, carrying the item's BOID and version id
 * next to the value and its seconds form.
 */
package kd.wtc.wtes.business.model;

import java.math.BigDecimal;

/**
 * 一天一个考勤项目的核算结果(日考勤记录明细)
 */
public class AttRecordModel {

    /** 考勤项目BOID */
    private final Long attItemId;

    /** 考勤项目版本ID */
    private final Long attItemVid;

    /** 结果值: 时长型项目为天数, 其他项目为项目值 */
    private final BigDecimal value;

    /** 时长(秒) */
    private final BigDecimal valueSecondDecimal;

    /**
     * All four values are stored as given; nothing here derives value from seconds, so the caller
     * must keep value and valueSecondDecimal consistent.
     */
    public AttRecordModel(Long attItemId, Long attItemVid, BigDecimal value, BigDecimal valueSecondDecimal) {
        this.attItemId = attItemId;
        this.attItemVid = attItemVid;
        this.value = value;
        this.valueSecondDecimal = valueSecondDecimal;
    }

    public Long getAttItemId() {
        return attItemId;
    }

    public Long getAttItemVid() {
        return attItemVid;
    }

    public BigDecimal getValue() {
        return value;
    }

    public BigDecimal getValueSecondDecimal() {
        return valueSecondDecimal;
    }
}
