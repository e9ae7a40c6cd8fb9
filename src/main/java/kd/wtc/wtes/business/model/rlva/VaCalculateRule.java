/*
 * Mutable calculation row of a leave rule for one leave type, filled through setters that each
 * return this so calls can be chained. It holds item ids for the origin, result, rounding and day-
 * or shift-based booking, rule ids for rounding and deduction, a limit JSON string, and a
 * time-sequenced holder of base-setting versions. Equality and hashing use the rule version id,
 * leave type id and origin id together, so rows that differ only in other fields are treated as
 * one.
 */
package kd.wtc.wtes.business.model.rlva;

import java.io.Serializable;
import java.util.Objects;

import kd.wtc.wtbs.business.IEntity;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtes.business.model.access.AccessDto;

/**
 * 休假规则中一种休假类型的计算规则(规则分录的一行)
 */
public class VaCalculateRule implements IEntity, Serializable {
    private static final long serialVersionUID = 1L;

    /** 所属休假规则版本id */
    private long id;
    private String number;
    private long originId;
    private long vaTypeId;
    private String limitJson;
    private long dateRangeId;
    /**
     * Transient, so the date-condition access data is not serialized and reads back as null after
     * deserialization.
     */
    private transient AccessDto dateConditionAccessDto;
    private long resultId;
    private long roundAttId;
    private long roundRuleId;
    private long deductionRuleId;
    private boolean quota;
    private long timeByDayItemId;
    private long timeByShiftItemId;
    /**
     * Starts as an empty holder rather than null, so it can be read before
     * setVaBaseSetPackageTimeSeqBo runs; that setter replaces it with whatever it is given, null
     * included.
     */
    private TimeSeqAvailableBo<VaBaseSetPackage> vaBaseSetPackageTimeSeqBo = new TimeSeqAvailableBo<>();

    @Override
    public long getId() {
        return id;
    }

    /**
     * Takes a boxed Long so a missing id becomes 0L instead of failing on unboxing; the other id
     * setters take primitives.
     */
    public VaCalculateRule setId(Long id) {
        this.id = id == null ? 0L : id;
        return this;
    }

    @Override
    public String getNumber() {
        return number;
    }

    public VaCalculateRule setNumber(String number) {
        this.number = number;
        return this;
    }

    /** 休假原始项目 */
    public long getOriginId() {
        return originId;
    }

    public VaCalculateRule setOriginId(long originId) {
        this.originId = originId;
        return this;
    }

    public long getVaTypeId() {
        return vaTypeId;
    }

    public VaCalculateRule setVaTypeId(long vaTypeId) {
        this.vaTypeId = vaTypeId;
        return this;
    }

    public String getLimitJson() {
        return limitJson;
    }

    public VaCalculateRule setLimitJson(String limitJson) {
        this.limitJson = limitJson;
        return this;
    }

    public long getDateRangeId() {
        return dateRangeId;
    }

    public VaCalculateRule setDateRangeId(long dateRangeId) {
        this.dateRangeId = dateRangeId;
        return this;
    }

    public AccessDto getDateConditionAccessDto() {
        return dateConditionAccessDto;
    }

    public VaCalculateRule setDateConditionAccessDto(AccessDto dateConditionAccessDto) {
        this.dateConditionAccessDto = dateConditionAccessDto;
        return this;
    }

    /** 休假结果项目 */
    public long getResultId() {
        return resultId;
    }

    public VaCalculateRule setResultId(long resultId) {
        this.resultId = resultId;
        return this;
    }

    /** 舍入后记入的项目 */
    public long getRoundAttId() {
        return roundAttId;
    }

    public VaCalculateRule setRoundAttId(long roundAttId) {
        this.roundAttId = roundAttId;
        return this;
    }

    public long getRoundRuleId() {
        return roundRuleId;
    }

    public VaCalculateRule setRoundRuleId(long roundRuleId) {
        this.roundRuleId = roundRuleId;
        return this;
    }

    public long getDeductionRuleId() {
        return deductionRuleId;
    }

    public VaCalculateRule setDeductionRuleId(long deductionRuleId) {
        this.deductionRuleId = deductionRuleId;
        return this;
    }

    public boolean isQuota() {
        return quota;
    }

    public VaCalculateRule setQuota(boolean quota) {
        this.quota = quota;
        return this;
    }

    /** 按日历天折算时记入的项目 */
    public long getTimeByDayItemId() {
        return timeByDayItemId;
    }

    public VaCalculateRule setTimeByDayItemId(long timeByDayItemId) {
        this.timeByDayItemId = timeByDayItemId;
        return this;
    }

    /** 按班次折算时记入的项目 */
    public long getTimeByShiftItemId() {
        return timeByShiftItemId;
    }

    public VaCalculateRule setTimeByShiftItemId(long timeByShiftItemId) {
        this.timeByShiftItemId = timeByShiftItemId;
        return this;
    }

    public TimeSeqAvailableBo<VaBaseSetPackage> getVaBaseSetPackageTimeSeqBo() {
        return vaBaseSetPackageTimeSeqBo;
    }

    public VaCalculateRule setVaBaseSetPackageTimeSeqBo(TimeSeqAvailableBo<VaBaseSetPackage> vaBaseSetPackageTimeSeqBo) {
        this.vaBaseSetPackageTimeSeqBo = vaBaseSetPackageTimeSeqBo;
        return this;
    }

    /** 同一规则版本中同一休假类型的规则相同 */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VaCalculateRule)) {
            return false;
        }
        VaCalculateRule that = (VaCalculateRule) o;
        // Example: two rows with id 10, leave type 3 and origin 5 are equal even if their result
        // items differ; changing any of these three fields while a row sits in a hash set leaves
        // it in the wrong bucket.
        return id == that.id && vaTypeId == that.vaTypeId && originId == that.originId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, vaTypeId, originId);
    }
}
