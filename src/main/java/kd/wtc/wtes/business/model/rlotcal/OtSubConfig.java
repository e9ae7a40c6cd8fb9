/*
 * Holds one time-sequenced version of an overtime sub-type: a split-type code plus the parameters
 * the types use. These are a fixed value, a rest-deduction choice with a value, segment windows,
 * and threshold/deduction steps. Instances come only from createSub() and its Builder. Each setter
 * writes straight into the single instance that build() returns, and any field the builder never
 * sets stays null.
 */
package kd.wtc.wtes.business.model.rlotcal;

import java.math.BigDecimal;
import java.util.List;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

/**
 * 加班小类(wtp_otsub)的一个版本: 拆分方式及其参数
 */
public class OtSubConfig extends AbstractTimeSeqVersion {
    private static final long serialVersionUID = 1L;

    /** 拆分方式: B 固定扣减, C 扣减休息时间, D 满时长扣减, E 按分段时段 */
    private String subType;
    private BigDecimal fixTimes;
    /** 扣减休息时间的方式 */
    private String selectSub;
    private BigDecimal desTimes;
    private List<OtSubTimeItem> otSubTimeItemList;
    /**
     * Threshold/deduction steps, for example an item with satisfyHours 8 and deductHours 1. The
     * list is null unless the builder sets one.
     */
    private List<OtDeductSubTimeItem> otDeductSubTimeItemList;

    private OtSubConfig() {
    }

    public static Builder createSub() {
        return new Builder();
    }

    public String getSubType() {
        return subType;
    }

    public BigDecimal getFixTimes() {
        return fixTimes;
    }

    public String getSelectSub() {
        return selectSub;
    }

    public BigDecimal getDesTimes() {
        return desTimes;
    }

    /** 没有分段时为null */
    public List<OtSubTimeItem> getOtSubTimeItemList() {
        return otSubTimeItemList;
    }

    public List<OtDeductSubTimeItem> getOtDeductSubTimeItemList() {
        return otDeductSubTimeItemList;
    }

    public static class Builder {
        private final OtSubConfig config = new OtSubConfig();

        /**
         * Stores the time-sequence info through the inherited setter, since this class has no
         * field of its own for it.
         */
        public Builder setTimeSeqEntity(TimeSeqInfo timeSeqInfo) {
            config.setTimeSeqInfo(timeSeqInfo);
            return this;
        }

        public Builder setSubType(String subType) {
            config.subType = subType;
            return this;
        }

        public Builder setFixTimes(BigDecimal fixTimes) {
            config.fixTimes = fixTimes;
            return this;
        }

        public Builder setSelectSub(String selectSub) {
            config.selectSub = selectSub;
            return this;
        }

        public Builder setDesTimes(BigDecimal desTimes) {
            config.desTimes = desTimes;
            return this;
        }

        public Builder setOtSubTimeItemList(List<OtSubTimeItem> otSubTimeItemList) {
            config.otSubTimeItemList = otSubTimeItemList;
            return this;
        }

        public Builder setOtDeductSubTimeItemList(List<OtDeductSubTimeItem> otDeductSubTimeItemList) {
            config.otDeductSubTimeItemList = otDeductSubTimeItemList;
            return this;
        }

        /**
         * Returns the same instance on every call, so a second build() after more setter calls
         * changes the object already handed to the first caller.
         */
        public OtSubConfig build() {
            return config;
        }
    }
}
