/*
 * Carries one attendance person's effective dates: entry date, last working day, and hire start
 * and end. Values are written through the Builder returned by with(), and the class itself has
 * only getters.
 */
package kd.wtc.wtes.business.model.attendperson;

import java.util.Date;

/**
 * 考勤人员的生效信息: 入职日期、最后工作日、聘用起止日期
 */
public class EffectAttendPersonInfo {
    /**
     * A primitive, so it reads as 0 when the builder never sets it.
     */
    private long id;
    private Date entryDate;
    private Date lastWorkDate;
    private Date hireStartDate;
    private Date hireEndDate;

    public static Builder with() {
        return new Builder();
    }

    public long getId() {
        return id;
    }

    public Date getEntryDate() {
        return entryDate;
    }

    public Date getLastWorkDate() {
        return lastWorkDate;
    }

    public Date getHireStartDate() {
        return hireStartDate;
    }

    public Date getHireEndDate() {
        return hireEndDate;
    }

    public static class Builder {
        /**
         * The builder writes into this single instance, and build returns it unchanged. A setter
         * called after build therefore changes the object already built, and two build calls
         * return the same object.
         */
        private final EffectAttendPersonInfo info = new EffectAttendPersonInfo();

        public Builder id(long id) {
            info.id = id;
            return this;
        }

        public Builder entryDate(Date entryDate) {
            info.entryDate = entryDate;
            return this;
        }

        public Builder lastWorkDate(Date lastWorkDate) {
            info.lastWorkDate = lastWorkDate;
            return this;
        }

        public Builder hireStartDate(Date hireStartDate) {
            info.hireStartDate = hireStartDate;
            return this;
        }

        public Builder hireEndDate(Date hireEndDate) {
            info.hireEndDate = hireEndDate;
            return this;
        }

        public EffectAttendPersonInfo build() {
            return info;
        }
    }
}
