/*
 * One quota value of a detail: the item spec, value and unit, what kind of value it is, where it
 * came from, which quota type and cycle period it belongs to, and its generate/use/cross dates.
 */
package kd.wtc.wtes.business.quota.model;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Date;

import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtes.business.model.AttItemSpec;

/**
 * Mutable holder: evaluators such as QTUsableDurationEvaluator change its spec, unit, type, value
 * and use dates in place, and QuotaDetailStoreRouter reads it when writing rows.
 */
public class QuotaAttItemInstance {
    /**
     * Id of the line detail this value belongs to; stored as the row's bid and matched against
     * line detail bids and generation rows.
     */
    private Long qtDetailId;
    /**
     * May be null; the store router then writes attribute item 0.
     */
    private AttItemSpec attItemSpec;
    private BigDecimal itemValue;
    /**
     * Unit of the value; the usable evaluator sets it from the usable spec's unit.
     */
    private AttitemUnitEnum until;
    /**
     * Its code goes to the stored type column; only STANDARD leaves are turned into AVAILABLE
     * values.
     */
    private QuotaAttItemType quotaAttItemType;
    private QuotaDetailType source;
    /**
     * With the file bo, period circle and period number it forms the key under which line details
     * are looked up.
     */
    private Long qttypeId;
    /**
     * Primitive, so it defaults to 0 and cannot be null, unlike the boxed ids.
     */
    private long periodcircleId;
    private int periodNum;
    private String periodAttribtion;
    private Date genStartDate;
    private Date genEndDate;
    private Date useStartDate;
    private Date useEndDate;
    private Date changeSatrt;
    private Date changeEnd;
    /**
     * The field initializer runs for both constructors, so every new instance starts EFFECT unless
     * a setter changes it.
     */
    private QuotaAttItemStatus status = QuotaAttItemStatus.EFFECT;
    /**
     * Picks the generation config version in the usable evaluator.
     */
    private LocalDate orgEndDay;
    private Long attFileBoId;
    private Long attFileVId;
    private String vestType;
    private Date vestDay;

    /**
     * Leaves all dates, the org end day, file ids and vest fields null and the status EFFECT.
     */
    public QuotaAttItemInstance(Long qtDetailId, AttItemSpec attItemSpec, BigDecimal itemValue, AttitemUnitEnum until,
                                QuotaAttItemType quotaAttItemType, QuotaDetailType source, Long qttypeId,
                                long periodcircleId, int periodNum, String periodAttribtion) {
        this.qtDetailId = qtDetailId;
        this.attItemSpec = attItemSpec;
        this.itemValue = itemValue;
        this.until = until;
        this.quotaAttItemType = quotaAttItemType;
        this.source = source;
        this.qttypeId = qttypeId;
        this.periodcircleId = periodcircleId;
        this.periodNum = periodNum;
        this.periodAttribtion = periodAttribtion;
    }

    public QuotaAttItemInstance(Long qtDetailId, AttItemSpec attItemSpec, BigDecimal itemValue, AttitemUnitEnum until,
                                QuotaAttItemType quotaAttItemType, QuotaDetailType source, Long qttypeId,
                                long periodcircleId, int periodNum, String periodAttribtion,
                                Date genStartDate, Date genEndDate, Date useStartDate, Date useEndDate,
                                Date changeSatrt, Date changeEnd) {
        // Sets the ten shared fields through the short constructor, then the six dates.
        this(qtDetailId, attItemSpec, itemValue, until, quotaAttItemType, source, qttypeId, periodcircleId,
                periodNum, periodAttribtion);
        this.genStartDate = genStartDate;
        this.genEndDate = genEndDate;
        this.useStartDate = useStartDate;
        this.useEndDate = useEndDate;
        this.changeSatrt = changeSatrt;
        this.changeEnd = changeEnd;
    }

    /**
     * Field-by-field copy; the spec is shared, since specs are read-only.
     */
    public QuotaAttItemInstance copy() {
        // All 22 fields carry over; the constructor takes 16 and the other six are assigned after
        // it.
        QuotaAttItemInstance copy = new QuotaAttItemInstance(qtDetailId, attItemSpec, itemValue, until,
                quotaAttItemType, source, qttypeId, periodcircleId, periodNum, periodAttribtion,
                genStartDate, genEndDate, useStartDate, useEndDate, changeSatrt, changeEnd);
        // Date and BigDecimal values are shared references: a setter on the copy affects only the
        // copy, but setTime on a shared Date would change both.
        copy.status = status;
        copy.orgEndDay = orgEndDay;
        copy.attFileBoId = attFileBoId;
        copy.attFileVId = attFileVId;
        copy.vestType = vestType;
        copy.vestDay = vestDay;
        return copy;
    }

    public Long getQtDetailId() {
        return qtDetailId;
    }

    public AttItemSpec getAttItemSpec() {
        return attItemSpec;
    }

    public void setAttItemSpec(AttItemSpec attItemSpec) {
        this.attItemSpec = attItemSpec;
    }

    public BigDecimal getItemValue() {
        return itemValue;
    }

    /**
     * Replaced by the usable evaluator with the matching line detail's own value.
     */
    public void setItemValue(BigDecimal itemValue) {
        this.itemValue = itemValue;
    }

    public AttitemUnitEnum getUntil() {
        return until;
    }

    public void setUntil(AttitemUnitEnum until) {
        this.until = until;
    }

    public QuotaAttItemType getQuotaAttItemType() {
        return quotaAttItemType;
    }

    public void setQuotaAttItemType(QuotaAttItemType quotaAttItemType) {
        this.quotaAttItemType = quotaAttItemType;
    }

    public QuotaDetailType getSource() {
        return source;
    }

    public Long getQttypeId() {
        return qttypeId;
    }

    public long getPeriodcircleId() {
        return periodcircleId;
    }

    public int getPeriodNum() {
        return periodNum;
    }

    public String getPeriodAttribtion() {
        return periodAttribtion;
    }

    public Date getGenStartDate() {
        return genStartDate;
    }

    public void setGenStartDate(Date genStartDate) {
        this.genStartDate = genStartDate;
    }

    public Date getGenEndDate() {
        return genEndDate;
    }

    public void setGenEndDate(Date genEndDate) {
        this.genEndDate = genEndDate;
    }

    public Date getUseStartDate() {
        return useStartDate;
    }

    public void setUseStartDate(Date useStartDate) {
        this.useStartDate = useStartDate;
    }

    public Date getUseEndDate() {
        return useEndDate;
    }

    public void setUseEndDate(Date useEndDate) {
        this.useEndDate = useEndDate;
    }

    public Date getChangeSatrt() {
        return changeSatrt;
    }

    public void setChangeSatrt(Date changeSatrt) {
        this.changeSatrt = changeSatrt;
    }

    public Date getChangeEnd() {
        return changeEnd;
    }

    public void setChangeEnd(Date changeEnd) {
        this.changeEnd = changeEnd;
    }

    public QuotaAttItemStatus getStatus() {
        return status;
    }

    public void setStatus(QuotaAttItemStatus status) {
        this.status = status;
    }

    public LocalDate getOrgEndDay() {
        return orgEndDay;
    }

    public void setOrgEndDay(LocalDate orgEndDay) {
        this.orgEndDay = orgEndDay;
    }

    /**
     * Boxed, so it may be null when never set.
     */
    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(Long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public Long getAttFileVId() {
        return attFileVId;
    }

    public void setAttFileVId(Long attFileVId) {
        this.attFileVId = attFileVId;
    }

    public String getVestType() {
        return vestType;
    }

    public void setVestType(String vestType) {
        this.vestType = vestType;
    }

    /**
     * vestType and vestDay are set only through setters and copy; no constructor takes them.
     */
    public Date getVestDay() {
        return vestDay;
    }

    public void setVestDay(Date vestDay) {
        this.vestDay = vestDay;
    }
}
