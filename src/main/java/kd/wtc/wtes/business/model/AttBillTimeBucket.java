/*
 * Holds one time slice cut from a bill that converts to time, such as leave, trips, overtime or
 * compensation. Instances are filled only through Builder. with() wraps a new empty object, the
 * chained setters write its fields directly, and build() hands it over and detaches it. After that
 * the object is read through getters only. The bill's dynamic object is kept out of Java
 * serialization by transient and out of JSON by both the Jackson and fastjson annotations on its
 * getter.
 */
package kd.wtc.wtes.business.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDate;
import java.time.LocalDateTime;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtes.common.enums.BillNonPlanEnum;
import kd.wtc.wtes.common.enums.BillTimeBucketType;

/**
 * 请假、出差、加班、补偿等能换算为时间的单据切割后的时间段
 */
public class AttBillTimeBucket {

    /**
     * 单据的动态对象
     */
    private transient DynamicObject vaBillDyn;

    /**
     * 假勤详单的id
     */
    protected long id;

    /**
     * 单据id
     */
    protected long billId;

    /**
     * 补偿假期基础数据id：
     * 不是补偿等假种时，为null
     *
     * */
    protected Long compenTypeId;
    /**
     * 单据编号
     */
    protected String number;

    /**
     * 单据大类
     */
    protected String billTypeBig;

    /**
     * 单据类型id
     */
    protected long billType;

    /**
     * 单据所属考勤日期
     */
    protected LocalDate rosterDate;

    /**
     * 单据切割后的开始时间
     */
    protected LocalDateTime startTime;

    /**
     * 单据切割后的结束时间
     */
    protected LocalDateTime endTime;

    /**
     * 时间段类型
     */
    protected BillTimeBucketType type;

    /**
     * 考勤档案id
     */
    protected long attPersonId;

    /**
     * 补偿类型
     * */
    protected int compenType;

    /**
     * 非规律单
     * */
    protected BillNonPlanEnum billNonPlan;

    /**
     * 时长
     * */
    protected Long duration;

    public Long getCompenTypeId() {
        return compenTypeId;
    }

    /**
     * Protected so that instances come from with() or a subclass; every field starts at its
     * default, 0 for the long ids and null for the object fields, until a Builder setter writes
     * it.
     */
    protected AttBillTimeBucket() {
    }

    /**
     * Each call starts a fresh, empty instance, so two chains such as with().id(1).build() and
     * with().id(2).build() never share state.
     */
    public static Builder with() {
        return new Builder(new AttBillTimeBucket());
    }

    /**
     * 是否为无时间的时间段
     *
     * @return true-是；false-否
     */
    public boolean isNonTime() {
        // Either missing bound is enough, so a bucket whose startTime is set but whose endTime was
        // never given still counts as having no time.
        return startTime == null || endTime == null;
    }

    public static class Builder {

        /**
         * The object under construction; build() sets it to null, which ends this Builder's use.
         */
        protected AttBillTimeBucket attBillTimeBucket;

        protected Builder(AttBillTimeBucket attBillTimeBucket) {
            this.attBillTimeBucket = attBillTimeBucket;
        }

        public Builder vaBillDyn(DynamicObject vaBillDyn) {
            attBillTimeBucket.vaBillDyn = vaBillDyn;
            return this;
        }

        public Builder id(long id) {
            attBillTimeBucket.id = id;
            return this;
        }

        public Builder billId(long billId) {
            attBillTimeBucket.billId = billId;
            return this;
        }

        public Builder compenTypeId(Long compenTypeId) {
            attBillTimeBucket.compenTypeId = compenTypeId;
            return this;
        }

        public Builder number(String number) {
            attBillTimeBucket.number = number;
            return this;
        }

        public Builder billType(long billType) {
            attBillTimeBucket.billType = billType;
            return this;
        }

        public Builder billTypeBig(String billTypeBig) {
            attBillTimeBucket.billTypeBig = billTypeBig;
            return this;
        }

        public Builder rosterDate(LocalDate rosterDate) {
            attBillTimeBucket.rosterDate = rosterDate;
            return this;
        }

        public Builder startTime(LocalDateTime startTime) {
            attBillTimeBucket.startTime = startTime;
            return this;
        }

        public Builder endTime(LocalDateTime endTime) {
            attBillTimeBucket.endTime = endTime;
            return this;
        }

        public Builder type(BillTimeBucketType type) {
            attBillTimeBucket.type = type;
            return this;
        }

        public Builder attPersonId(long attPersonId) {
            attBillTimeBucket.attPersonId = attPersonId;
            return this;
        }

        public Builder compenType(int compenType) {
            attBillTimeBucket.compenType = compenType;
            return this;
        }

        /**
         * Writes the billNonPlan field, which getBillNonPlan() returns, even though the setter
         * name differs.
         */
        public Builder billNonPlanEnum(BillNonPlanEnum billNonPlanEnum) {
            attBillTimeBucket.billNonPlan = billNonPlanEnum;
            return this;
        }

        /**
         * Takes a primitive and boxes it into the Long field, so duration stays null only when
         * this setter is never called.
         */
        public Builder duration(long duration) {
            attBillTimeBucket.duration = duration;
            return this;
        }
        /**
         * Clearing the reference stops later setter calls on this Builder from changing the
         * returned object; they throw NullPointerException instead. A second build() returns null.
         */
        public AttBillTimeBucket build() {
            AttBillTimeBucket tmp = attBillTimeBucket;
            attBillTimeBucket = null;
            return tmp;
        }
    }

    @JsonIgnore
    @JSONField(serialize = false)
    public DynamicObject getVaBillDyn() {
        return vaBillDyn;
    }

    public long getId() {
        return id;
    }

    public long getBillId() {
        return billId;
    }

    public String getNumber() {
        return number;
    }

    public String getBillTypeBig() {
        return billTypeBig;
    }

    public long getBillType() {
        return billType;
    }

    public LocalDate getRosterDate() {
        return rosterDate;
    }

    public LocalDateTime getStartTime() {
        return startTime;
    }

    public LocalDateTime getEndTime() {
        return endTime;
    }

    public BillTimeBucketType getType() {
        return type;
    }

    public long getAttPersonId() {
        return attPersonId;
    }

    public int getCompenType() {
        return compenType;
    }

    public BillNonPlanEnum getBillNonPlan() {
        return billNonPlan;
    }

    /**
     * Null unless the Builder's duration(...) was called, so unboxing the result into a long can
     * throw.
     */
    public Long getDuration() {
        return duration;
    }

}
