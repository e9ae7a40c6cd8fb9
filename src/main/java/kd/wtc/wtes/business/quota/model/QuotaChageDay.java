/*
 * A day on which a generation condition value (age, work age, company age) changes, with the new
 * value from that day on.
 */
package kd.wtc.wtes.business.quota.model;

import java.util.Date;

public class QuotaChageDay {
    private String type;
    private Date changeDate;
    private int changeValue;

    public QuotaChageDay(String type, Date changeDate, int changeValue) {
        this.type = type;
        this.changeDate = changeDate;
        this.changeValue = changeValue;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Date getChangeDate() {
        return changeDate;
    }

    public int getChangeValue() {
        return changeValue;
    }
}
