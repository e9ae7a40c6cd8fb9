/*
 * Mutable bean for one item value in an attendance record: the record, person, period, own date
 * and item (with its fid) it belongs to, and the value in several forms. Every field is an object
 * type and starts as null, so readers must check each one. AttRecordDetailTable, for instance,
 * skips entries whose value is null when it sums.
 */
package kd.wtc.wtes.business.model.attrecord;

import java.math.BigDecimal;
import java.util.Date;

/**
 * 考勤记录的一个项目值: 所属考勤记录、考勤人、期间、归属日期、项目(及版本)和各形式的值
 */
public class AttRecordDetailSingle {
    private Long attMainId;
    private Long attPersonId;
    private Long perAttPeriodId;
    private Date ownDate;
    private Long attItemId;
    private Long attItemFid;
    /**
     * The form that AttRecordDetailTable.sumByAttFileBoId adds up.
     */
    private BigDecimal value;
    /**
     * This and the two fields after it are carried alongside value; AttRecordDetailTable does not
     * read them.
     */
    private BigDecimal valueSecond;
    private BigDecimal valueLong;
    private String valueString;
    private String dateType;

    public Long getAttMainId() {
        return attMainId;
    }

    public void setAttMainId(Long attMainId) {
        this.attMainId = attMainId;
    }

    public Long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(Long attPersonId) {
        this.attPersonId = attPersonId;
    }

    public Long getPerAttPeriodId() {
        return perAttPeriodId;
    }

    public void setPerAttPeriodId(Long perAttPeriodId) {
        this.perAttPeriodId = perAttPeriodId;
    }

    public Date getOwnDate() {
        return ownDate;
    }

    public void setOwnDate(Date ownDate) {
        this.ownDate = ownDate;
    }

    public Long getAttItemId() {
        return attItemId;
    }

    public void setAttItemId(Long attItemId) {
        this.attItemId = attItemId;
    }

    public Long getAttItemFid() {
        return attItemFid;
    }

    public void setAttItemFid(Long attItemFid) {
        this.attItemFid = attItemFid;
    }

    public BigDecimal getValue() {
        return value;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }

    public BigDecimal getValueSecond() {
        return valueSecond;
    }

    public void setValueSecond(BigDecimal valueSecond) {
        this.valueSecond = valueSecond;
    }

    public BigDecimal getValueLong() {
        return valueLong;
    }

    public void setValueLong(BigDecimal valueLong) {
        this.valueLong = valueLong;
    }

    public String getValueString() {
        return valueString;
    }

    public void setValueString(String valueString) {
        this.valueString = valueString;
    }

    public String getDateType() {
        return dateType;
    }

    public void setDateType(String dateType) {
        this.dateType = dateType;
    }
}
