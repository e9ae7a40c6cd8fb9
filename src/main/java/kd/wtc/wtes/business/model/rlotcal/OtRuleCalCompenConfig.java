/*
 * Holds one overtime compensation entry of an overtime rule: the base overtime item sets with
 * their conversion ratio, the set used in calculation, a time-sequenced reduction rule with its
 * item set, a rounding rule, a compensation mode and the item set that makes up the result. The
 * constructor is private, so instances come only from the nested Builder. Start it with
 * getBuilder() or new Builder(), set fields in any order, then call build() to hand the object
 * out. Getters return the stored references as they are, so the sets stay shared with whoever
 * supplied them.
 */
package kd.wtc.wtes.business.model.rlotcal;

import java.math.BigDecimal;
import java.util.Set;

import kd.wtc.wtbs.business.IEntity;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;

public class OtRuleCalCompenConfig implements IEntity {

    private static final long serialVersionUID = -6804320637240676152L;

    /**
     * Identifier of the entry. It is filled by Builder.setBaseDataId and read by getId and
     * getNumber.
     */
    private Long entryId;

    /**
     * 基础加班清单集合
     */
    private Set<Long> originalPrjSet;

    /**
     * 基础加班清单转换比例
     */
    private BigDecimal originalconf;
    /**
     * 基础加班清单计算集合
     */
    private Set<Long> originalCalPrjSet;
    /**
     * 减免加班规则
     */
    private TimeSeqAvailableBo<OtSubConfig> otSubConfig;
    /**
     * 减免加班清单集合
     */
    private Set<Long> subPrjSet;
    /**
     * 加班结果按减免单位四舍五入规则
     */
    private Long bfroundingRule;


    /**
     * 加班补偿方式
     */
    private Long otcompenmode;

    /**
     * 加班组成结果包含加班清单
     */
    private Set<Long> resultPrjSet;


    private OtRuleCalCompenConfig(){

    }

    public Long getOtcompenmode() {
        return otcompenmode;
    }

    public Long getEntryId() {
        return entryId;
    }

    public Set<Long> getOriginalPrjSet() {
        return originalPrjSet;
    }

    public BigDecimal getOriginalconf() {
        return originalconf;
    }

    public Set<Long> getOriginalCalPrjSet() {
        return originalCalPrjSet;
    }

    public TimeSeqAvailableBo<OtSubConfig> getOtSubConfig() {
        return otSubConfig;
    }

    public Set<Long> getSubPrjSet() {
        return subPrjSet;
    }

    public Long getBfroundingRule() {
        return bfroundingRule;
    }

    public Set<Long> getResultPrjSet() {
        return resultPrjSet;
    }

    public static Builder getBuilder(){
        return new Builder(new OtRuleCalCompenConfig());
    }

    /**
     * Unboxes entryId, so this throws NullPointerException if setBaseDataId was never given a
     * value.
     */
    @Override
    public long getId() {
        return entryId;
    }

    /**
     * String.valueOf on the boxed Long gives the text null when entryId is unset, where getId
     * would throw instead.
     */
    @Override
    public String getNumber() {
        return String.valueOf(entryId);
    }

    public static class Builder{
        private OtRuleCalCompenConfig otRuleCalCompenConfig;
        public Builder(){
            this.otRuleCalCompenConfig = new OtRuleCalCompenConfig();
        }

        /**
         * Clears the builder's reference before returning it, so one builder serves one object
         * only. A second build() returns null, and any setter called afterwards throws
         * NullPointerException.
         */
        public OtRuleCalCompenConfig build(){
            OtRuleCalCompenConfig temp = otRuleCalCompenConfig;
            otRuleCalCompenConfig = null;
            return temp;
        }

        public Builder(OtRuleCalCompenConfig otRuleCalCompenConfig){
            this.otRuleCalCompenConfig = otRuleCalCompenConfig;
        }

        /**
         * Stores the caller's set itself, not a copy, so later changes to that set show up in the
         * built object; the other set setters behave the same way.
         */
        public Builder setOriginalPrjSet(Set<Long> originalPrjSet) {
            this.otRuleCalCompenConfig.originalPrjSet = originalPrjSet;
            return this;
        }

        public Builder setOriginalconf(BigDecimal originalconf) {
            this.otRuleCalCompenConfig.originalconf = originalconf;
            return this;
        }

        public Builder setOriginalCalPrjSet(Set<Long> originalCalPrjSet) {
            this.otRuleCalCompenConfig.originalCalPrjSet = originalCalPrjSet;
            return this;
        }

        public Builder setSubPrjSet(Set<Long> subPrjSet) {
            this.otRuleCalCompenConfig.subPrjSet = subPrjSet;
            return this;
        }

        public Builder setBfroundingRule(Long bfroundingRule) {
            this.otRuleCalCompenConfig.bfroundingRule = bfroundingRule;
            return this;
        }


        public Builder setResultPrjSet(Set<Long> resultPrjSet) {
            this.otRuleCalCompenConfig.resultPrjSet = resultPrjSet;
            return this;
        }

        /**
         * The base data id becomes entryId, the value behind getId and getNumber.
         */
        public Builder setBaseDataId(Long baseDataId) {
            this.otRuleCalCompenConfig.entryId = baseDataId;
            return this;
        }

        public Builder setOtcompenmode(Long otcompenmode) {
            this.otRuleCalCompenConfig.otcompenmode = otcompenmode;
            return this;
        }

        public Builder setOtSubConfig(TimeSeqAvailableBo<OtSubConfig> otSubConfig) {
            this.otRuleCalCompenConfig.otSubConfig = otSubConfig;
            return this;
        }
    }
}
