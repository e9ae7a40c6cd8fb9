/*
 * Adapts an AttBillTimeBucket to the AttBillTimeBucketExt interface for external plugins. Each
 * getter forwards straight to the wrapped bucket on every call, so later changes to the bucket
 * show through, and the wrapper keeps no state beyond that reference.
 */
package kd.wtc.wtes.business.ext.model.timebucket;

import java.time.LocalDate;
import java.time.LocalDateTime;

import kd.sdk.wtc.wtes.business.tie.model.timebucket.AttBillTimeBucketExt;
import kd.wtc.wtes.business.model.AttBillTimeBucket;

/**
 * 外部插件接口实现类
 */
public class AttBillTimeBucketExtImpl implements AttBillTimeBucketExt {
    /**
     * The single wrapped bucket, set once by the constructor; every getter reads from it.
     */
    private AttBillTimeBucket billTimeBucket;

    public AttBillTimeBucketExtImpl(AttBillTimeBucket billTimeBucket) {
        this.billTimeBucket = billTimeBucket;
    }

    @Override
    public long getId() {
        return billTimeBucket.getId();
    }

    @Override
    public long getBillId() {
        return billTimeBucket.getBillId();
    }

    @Override
    public Long getCompenTypeId() {
            return billTimeBucket.getCompenTypeId();
    }

    @Override
    public String getNumber() {
        return billTimeBucket.getNumber();
    }

    @Override
    public String getBillTypeBig() {
        return  billTimeBucket.getBillTypeBig();
    }

    @Override
    public long getBillType() {
        return billTimeBucket.getBillType();
    }

    @Override
    public LocalDate getRosterDate() {
        return billTimeBucket.getRosterDate();
    }

    @Override
    public LocalDateTime getStartTime() {
        return billTimeBucket.getStartTime();
    }

    @Override
    public LocalDateTime getEndTime() {
        return billTimeBucket.getEndTime();
    }

    @Override
    public long getAttPersonId() {
        return billTimeBucket.getAttPersonId();
    }

    @Override
    public int getCompenType() {
        return billTimeBucket.getCompenType();
    }

    @Override
    public String getBillNonPlan() {
        // Unlike the other getters, this does not return the wrapped value itself but only its
        // code string, so plugins see a String rather than the underlying type.
        return billTimeBucket.getBillNonPlan().getCode();
    }

    @Override
    public Long getDuration() {
        return billTimeBucket.getDuration();
    }
}
