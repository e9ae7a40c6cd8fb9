/*
 * Result of applying one adjustment record to a period total: the value before and after, for a
 * move also the target item's value before and after, and the period id. The constructor is
 * private, so instances come only from the Builder returned by with(). build copies the builder's
 * fields into a new object, so one builder can produce several independent results.
 */
package kd.wtc.wtes.business.model.attrecordadjust;

import java.math.BigDecimal;

/**
 * 一条微调记录作用于本期合计的结果: 调整前后值, 移类时还有转入项目的调整前后值
 */
public class AttRecordTrimResult {

    private final AttRecordAdjust attRecordAdjust;

    private final BigDecimal valueBefore;

    private final BigDecimal valueAfter;

    /**
     * This field and valueToAfter stay null when the builder never sets them.
     */
    private final BigDecimal valueToBefore;

    private final BigDecimal valueToAfter;

    /** 考勤期间ID */
    private final Long attperiodId;

    private AttRecordTrimResult(Builder builder) {
        this.attRecordAdjust = builder.attRecordAdjust;
        this.valueBefore = builder.valueBefore;
        this.valueAfter = builder.valueAfter;
        this.valueToBefore = builder.valueToBefore;
        this.valueToAfter = builder.valueToAfter;
        this.attperiodId = builder.attperiodId;
    }

    public static Builder with() {
        return new Builder();
    }

    public AttRecordAdjust getAttRecordAdjust() {
        return attRecordAdjust;
    }

    public BigDecimal getValueBefore() {
        return valueBefore;
    }

    public BigDecimal getValueAfter() {
        return valueAfter;
    }

    public BigDecimal getValueToBefore() {
        return valueToBefore;
    }

    public BigDecimal getValueToAfter() {
        return valueToAfter;
    }

    public Long getAttperiodId() {
        return attperiodId;
    }

    /**
     * A plain mutable builder in which a later call to the same setter overwrites the earlier one.
     */
    public static class Builder {
        private AttRecordAdjust attRecordAdjust;
        private BigDecimal valueBefore;
        private BigDecimal valueAfter;
        private BigDecimal valueToBefore;
        private BigDecimal valueToAfter;
        private Long attperiodId;

        public Builder attRecordAdjust(AttRecordAdjust attRecordAdjust) {
            this.attRecordAdjust = attRecordAdjust;
            return this;
        }

        public Builder valueBefore(BigDecimal valueBefore) {
            this.valueBefore = valueBefore;
            return this;
        }

        public Builder valueAfter(BigDecimal valueAfter) {
            this.valueAfter = valueAfter;
            return this;
        }

        public Builder valueToBefore(BigDecimal valueToBefore) {
            this.valueToBefore = valueToBefore;
            return this;
        }

        public Builder valueToAfter(BigDecimal valueToAfter) {
            this.valueToAfter = valueToAfter;
            return this;
        }

        public Builder attperiodId(Long attperiodId) {
            this.attperiodId = attperiodId;
            return this;
        }

        /**
         * Each call makes a new result from the builder's current fields. Nothing is checked, so
         * unset fields stay null.
         */
        public AttRecordTrimResult build() {
            return new AttRecordTrimResult(this);
        }
    }
}
