/*
 * Describes one overtime rule entry for calculation: overtime type, data source and compensation
 * mode, plus the staff-scope and date-range conditions, each kept as JSON text and as a parsed
 * AccessDto. It also holds the employee-choice flag, the candidate compensation configs and the
 * one that was matched. Instances come only from Builder, and its setLimitscope and
 * setDateRangeCondition parse the JSON at once, so a malformed condition fails while the rule is
 * being assembled. Identity rests on the entry id together with the matched compensation entry's
 * id, so one rule entry paired with different compensation entries gives distinct keys.
 */
package kd.wtc.wtes.business.model.rlotcal;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.IEntity;
import kd.wtc.wtes.business.core.TieEngineErrorCodes;
import kd.wtc.wtes.business.model.access.AccessDto;
import kd.wtc.wtes.business.model.attconfig.AttRuleCal;
import kd.wtc.wtes.common.lang.WtesException;

public class OtRuleCalConfig implements IEntity{

    private static final long serialVersionUID = -6804320637240676152L;

    private static final Log LOG = LogFactory.getLog(AttRuleCal.class);

    /**
     * 加班类型
     */
    private Long otType;

    /**
     * 数据来源
     */
    private Long dataSources;

    /**
     * 加班补偿方式
     */
    private String otCompenMode;

    /**
     * 加班规则Entry
     */
    private Long entryId;

    /**
     * 限定人员范围
     */
    private String limitscope;

    /**
     * 加班日期范围条件
     */
    private String dateRangeCondition;


    /**
     * 日期条件
     */
    private transient AccessDto dateConditionAccessDto;

    /**
     * 人员条件
     */
    private transient AccessDto limitConditionAccessDto;

    /**
     * 是否员工选择
     */
    private Boolean isempchoice;

    /**
     * 加班补偿方式
     */
    private List<OtRuleCalCompenConfig> otRuleCalCompenConfigs;

    /**
     * 匹配到的加班补偿方式
     */
    private OtRuleCalCompenConfig matchOtRuleCalCompenConfig;

    public static Builder builder(){
        return new Builder();
    }

    public OtRuleCalCompenConfig getMatchOtRuleCalCompenConfig() {
        return matchOtRuleCalCompenConfig;
    }

    public List<OtRuleCalCompenConfig> getOtRuleCalCompenConfigs() {
        return otRuleCalCompenConfigs;
    }

    public Boolean getIsempchoice() {
        return isempchoice;
    }

    public String getLimitscope() {
        return limitscope;
    }

    public String getDateRangeCondition() {
        return dateRangeCondition;
    }

    private OtRuleCalConfig(){

    }

    public Long getOtType() {
        return otType;
    }

    public Long getDataSources() {
        return dataSources;
    }

    public Long getEntryId() {
        return entryId;
    }

    public String getOtCompenMode() {
        return otCompenMode;
    }

    /**
     * Parsed form of dateRangeCondition. The field is transient, so Java serialization leaves it
     * out and it comes back null after deserialization, while the JSON text is kept.
     */
    public AccessDto getDateConditionAccessDto() {
        return dateConditionAccessDto;
    }

    /**
     * Parsed form of limitscope, also transient; it is null when limitscope was empty or never
     * set.
     */
    public AccessDto getLimitConditionAccessDto() {
        return limitConditionAccessDto;
    }

    /**
     * Unboxes entryId, so this throws NullPointerException if setBaseDataId was never given a
     * value.
     */
    @Override
    public long getId() {
        return entryId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        OtRuleCalConfig calConfig = (OtRuleCalConfig) o;
        // A missing matched compensation config counts as a null compensation entry id.
        // Example: entry 5 matched to compensation entry 7 does not equal entry 5 matched to
        // compensation entry 8.
        return Objects.equals(entryId, calConfig.entryId) && Objects.equals(this.matchOtRuleCalCompenConfig == null ? null : this.matchOtRuleCalCompenConfig.getEntryId(),
                calConfig.matchOtRuleCalCompenConfig == null ? null : calConfig.matchOtRuleCalCompenConfig.getEntryId());
    }

    @Override
    public int hashCode() {
        // Hashes the same two ids that equals compares, which keeps the two consistent.
        return Objects.hash(entryId, this.matchOtRuleCalCompenConfig == null ? null : this.matchOtRuleCalCompenConfig.getEntryId());
    }

    @Override
    public String getNumber() {
        return String.valueOf(entryId);
    }

    public static class Builder{
        private OtRuleCalConfig otRuleCalConfig = new OtRuleCalConfig();

        /**
         * Nulls the builder's reference, so a builder yields one object. Later setters throw
         * NullPointerException, and a second build() returns null.
         */
        public OtRuleCalConfig build(){
            OtRuleCalConfig temp = otRuleCalConfig;
            otRuleCalConfig = null;
            return temp;
        }

        /**
         * Stores the given list itself; no copy is made.
         */
        public Builder setOtRuleCalCompenConfig(List<OtRuleCalCompenConfig> otRuleCalCompenConfigs){
            this.otRuleCalConfig.otRuleCalCompenConfigs = otRuleCalCompenConfigs;
            return this;
        }

        public Builder setOtType(Long otType) {
            this.otRuleCalConfig.otType = otType;
            return this;
        }

        public Builder setDataSources(Long dataSources) {
            this.otRuleCalConfig.dataSources = dataSources;
            return this;
        }

        public Builder setLimitscope(String limitscope) {

            this.otRuleCalConfig.limitscope = limitscope;
            // Null or empty text skips parsing and leaves limitConditionAccessDto null. The raw
            // string is stored first in either case.
            if(HRStringUtils.isNotEmpty(limitscope)){
                try {
                    this.otRuleCalConfig.limitConditionAccessDto = SerializationUtils.fromJsonString(limitscope, AccessDto.class);
                } catch(Exception e) {
                    // Any parse failure is logged and rethrown as a WtesException with the
                    // parameter-validation code, which aborts the builder call. By then the raw
                    // string is already stored in the half-built object.
                    LOG.warn("JsonProcessingException: {}", e.getMessage());
                    throw new WtesException(e, TieEngineErrorCodes.PARAM_VALIDATE_ERR, "JsonProcessingException");
                }
            }
            return this;
        }

        public Builder setDateRangeCondition(String dateRangeCondition) {
            this.otRuleCalConfig.dateRangeCondition = dateRangeCondition;
            // Follows the same parse-or-fail rule as setLimitscope, filling
            // dateConditionAccessDto.
            if(HRStringUtils.isNotEmpty(dateRangeCondition)){
                try {
                    this.otRuleCalConfig.dateConditionAccessDto = SerializationUtils.fromJsonString(dateRangeCondition, AccessDto.class);
                } catch(Exception e) {
                    LOG.warn("JsonProcessingException: {}", e.getMessage());
                    throw new WtesException(e, TieEngineErrorCodes.PARAM_VALIDATE_ERR, "JsonProcessingException");
                }
            }
            return this;
        }

        /**
         * The base data id becomes entryId, which drives getId, getNumber, equals and hashCode.
         */
        public Builder setBaseDataId(Long baseDataId) {
            this.otRuleCalConfig.entryId = baseDataId;
            return this;
        }

        public Builder setOtCompenMode(String otCompenMode) {
            this.otRuleCalConfig.otCompenMode = otCompenMode;
            return this;
        }

        public Builder setIsempchoice(Boolean isempchoice) {
            this.otRuleCalConfig.isempchoice = isempchoice;
            return this;
        }

        /**
         * Its entry id takes part in equals and hashCode.
         */
        public Builder setMatchOtRuleCalCompenConfig(OtRuleCalCompenConfig matchOtRuleCalCompenConfig) {
           this.otRuleCalConfig.matchOtRuleCalCompenConfig = matchOtRuleCalCompenConfig;
            return this;
        }
    }

}
