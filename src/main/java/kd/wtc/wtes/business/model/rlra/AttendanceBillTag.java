/*
 * Marks which overtime, trip or leave bill covers a time segment. overTime, onBusiness and
 * onVacation each set their flag to true, store the bill ids and return this, so marks can be
 * chained. No method clears a flag, so one tag can carry marks of all three kinds at once. Ids of
 * kinds never marked read 0, and so do the flags' matching fields.
 */
package kd.wtc.wtes.business.model.rlra;

/**
 * 时间段上的单据标记: 时间段被哪张加班/出差/休假单覆盖
 */
public class AttendanceBillTag {
    private boolean overTime;
    private long otBillId;
    private long otBillTypeId;
    private boolean onBusiness;
    private long tripBillId;
    private boolean onVacation;
    private long vaBillId;
    private long vaBillEntryId;
    private long vaBillTypeId;

    public boolean isOverTime() {
        return overTime;
    }

    public long getOtBillId() {
        return otBillId;
    }

    public long getOtBillTypeId() {
        return otBillTypeId;
    }

    /** 标记为加班单时间段 */
    public AttendanceBillTag overTime(long otBillId, long otBillTypeId) {
        // Calling this again overwrites the earlier ids and leaves the flag true, and the other
        // two mark methods behave the same way.
        this.overTime = true;
        this.otBillId = otBillId;
        this.otBillTypeId = otBillTypeId;
        return this;
    }

    public boolean isOnBusiness() {
        return onBusiness;
    }

    public long getTripBillId() {
        return tripBillId;
    }

    /** 标记为出差单时间段 */
    public AttendanceBillTag onBusiness(long tripBillId) {
        this.onBusiness = true;
        this.tripBillId = tripBillId;
        return this;
    }

    public boolean isOnVacation() {
        return onVacation;
    }

    public long getVaBillId() {
        return vaBillId;
    }

    public long getVaBillEntryId() {
        return vaBillEntryId;
    }

    public long getVaBillTypeId() {
        return vaBillTypeId;
    }

    /** 标记为休假单时间段 */
    public AttendanceBillTag onVacation(long vaBillId, long vaBillEntryId, long vaBillTypeId) {
        this.onVacation = true;
        this.vaBillId = vaBillId;
        this.vaBillEntryId = vaBillEntryId;
        this.vaBillTypeId = vaBillTypeId;
        return this;
    }
}
