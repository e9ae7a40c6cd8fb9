/* Stand-in for the sibling module's per-day share of a leave bill entry (can't be had): entry id, day, days and hours. */
package kd.wtc.wtbs.common.deduction;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class BillEntryDateSplit implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long entryId;
    private final Date date;
    private BigDecimal vaTimeDay;
    private BigDecimal vaTimeHour;

    public BillEntryDateSplit(long entryId, Date date, BigDecimal vaTimeDay, BigDecimal vaTimeHour) {
        this.entryId = entryId;
        this.date = date;
        this.vaTimeDay = vaTimeDay == null ? BigDecimal.ZERO : vaTimeDay;
        this.vaTimeHour = vaTimeHour == null ? BigDecimal.ZERO : vaTimeHour;
    }

    public long getEntryId() {
        return entryId;
    }

    public Date getDate() {
        return date;
    }

    public BigDecimal getVaTimeDay() {
        return vaTimeDay;
    }

    public void setVaTimeDay(BigDecimal vaTimeDay) {
        this.vaTimeDay = vaTimeDay;
    }

    public BigDecimal getVaTimeHour() {
        return vaTimeHour;
    }

    public void setVaTimeHour(BigDecimal vaTimeHour) {
        this.vaTimeHour = vaTimeHour;
    }
}
