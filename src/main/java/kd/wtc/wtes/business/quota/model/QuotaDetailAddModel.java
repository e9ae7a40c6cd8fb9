/*
 * Carries the parameters for adding one quota detail line. Values are set only through the fluent
 * Builder returned by with(), and are read through getters, since the class has no setters.
 * build() hands over the instance and clears the builder's reference. After that, any further
 * builder call throws NullPointerException, and a second build() returns null.
 */
package kd.wtc.wtes.business.quota.model;

import java.math.BigDecimal;
import java.util.Date;

/**
 * @Description:用于传递参数
 */
public class QuotaDetailAddModel {

    private Long attFileBoId;

    /**
     * 假期档案ID
     */
    private Long attFileId;

    /**
     * 假期类型
     */
    private Long qtTypeId;

    /**
     * 假期明细id
     */
    private Long id;

    /**
     * 时长
     */
    private BigDecimal value;

    /**
     * 生效日期
     */
    private Date geneStartDate;
    /**
     * 是否只做单位换算
     */
    private boolean isDpConvert;

    /**
     * Each call wraps a new empty model, so builders never share state. Unset Long, BigDecimal and
     * Date fields stay null, and isDpConvert defaults to false.
     */
    public static QuotaDetailAddModel.Builder with() {
        return new QuotaDetailAddModel.Builder(new QuotaDetailAddModel());
    }

    public static class Builder {
        protected QuotaDetailAddModel quotaDetailAddModel;

        protected Builder(QuotaDetailAddModel quotaDetailAddModel) {
            this.quotaDetailAddModel = quotaDetailAddModel;
        }

        public QuotaDetailAddModel.Builder id(Long id) {
            quotaDetailAddModel.id = id;
            return this;
        }

        public QuotaDetailAddModel.Builder qtTypeId(Long qtTypeId) {
            quotaDetailAddModel.qtTypeId = qtTypeId;
            return this;
        }

        public QuotaDetailAddModel.Builder attFileId(Long attFileId) {
            quotaDetailAddModel.attFileId = attFileId;
            return this;
        }

        public QuotaDetailAddModel.Builder attFileBoId(Long attFileBoId) {
            quotaDetailAddModel.attFileBoId = attFileBoId;
            return this;
        }

        public QuotaDetailAddModel.Builder value(BigDecimal value) {
            quotaDetailAddModel.value = value;
            return this;
        }

        public QuotaDetailAddModel.Builder isDpConvert(boolean isDpConvert) {
            quotaDetailAddModel.isDpConvert = isDpConvert;
            return this;
        }

        public QuotaDetailAddModel.Builder geneStartDate(Date geneStartDate) {
            quotaDetailAddModel.geneStartDate = geneStartDate;
            return this;
        }

        /**
         * The reference is cleared before returning, so the built object can no longer be changed
         * through this builder.
         */
        public QuotaDetailAddModel build() {
            QuotaDetailAddModel tmp = quotaDetailAddModel;
            quotaDetailAddModel = null;
            return tmp;
        }
    }

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public Long getAttFileId() {
        return attFileId;
    }

    public Long getQtTypeId() {
        return qtTypeId;
    }


    public BigDecimal getValue() {
        return value;
    }

    public Date getGeneStartDate() {
        return geneStartDate;
    }

    /**
     * The getter is named like the field, following the boolean "is" convention, so the builder
     * and getter names match.
     */
    public boolean isDpConvert() {
        return isDpConvert;
    }

    public Long getId() {
        return id;
    }
}
