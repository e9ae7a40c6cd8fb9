/* Stand-in for the sibling module's leave bill entry as seen by quota deduction (can't be had): entry range and unit, calculated days/hours, deduction rule and per-day splits. */
package kd.wtc.wtbs.common.deduction;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class BillApplyEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    private long entryId;
    private String entryUnit;
    private Date startDate;
    private Date endDate;
    private boolean disposable;
    private long deductionRuleId;
    private BigDecimal vaTimeDay = BigDecimal.ZERO;
    private BigDecimal vaTimeHour = BigDecimal.ZERO;
    private final List<BillEntryDateSplit> splitList = new ArrayList<>(4);

    public long getEntryId() {
        return entryId;
    }

    public BillApplyEntry setEntryId(long entryId) {
        this.entryId = entryId;
        return this;
    }

    public String getEntryUnit() {
        return entryUnit;
    }

    public BillApplyEntry setEntryUnit(String entryUnit) {
        this.entryUnit = entryUnit;
        return this;
    }

    public Date getStartDate() {
        return startDate;
    }

    public BillApplyEntry setStartDate(Date startDate) {
        this.startDate = startDate;
        return this;
    }

    public Date getEndDate() {
        return endDate;
    }

    public BillApplyEntry setEndDate(Date endDate) {
        this.endDate = endDate;
        return this;
    }

    public boolean isDisposable() {
        return disposable;
    }

    public BillApplyEntry setDisposable(boolean disposable) {
        this.disposable = disposable;
        return this;
    }

    public long getDeductionRuleId() {
        return deductionRuleId;
    }

    public BillApplyEntry setDeductionRuleId(long deductionRuleId) {
        this.deductionRuleId = deductionRuleId;
        return this;
    }

    public BigDecimal getVaTimeDay() {
        return vaTimeDay;
    }

    public BillApplyEntry setVaTimeDay(BigDecimal vaTimeDay) {
        this.vaTimeDay = vaTimeDay == null ? BigDecimal.ZERO : vaTimeDay;
        return this;
    }

    public BigDecimal getVaTimeHour() {
        return vaTimeHour;
    }

    public BillApplyEntry setVaTimeHour(BigDecimal vaTimeHour) {
        this.vaTimeHour = vaTimeHour == null ? BigDecimal.ZERO : vaTimeHour;
        return this;
    }

    /** The live list of per-day splits. */
    public List<BillEntryDateSplit> getSplitList() {
        return splitList;
    }

    /** Orders the splits by date and sets the entry's days and hours to their sums. */
    public void adjustSplitTime() {
        splitList.sort(Comparator.comparing(BillEntryDateSplit::getDate));
        BigDecimal day = BigDecimal.ZERO;
        BigDecimal hour = BigDecimal.ZERO;
        for (BillEntryDateSplit split : splitList) {
            day = day.add(split.getVaTimeDay());
            hour = hour.add(split.getVaTimeHour());
        }
        this.vaTimeDay = day;
        this.vaTimeHour = hour;
    }

    @Override
    public String toString() {
        return "BillApplyEntry{entryId=" + entryId + ", unit=" + entryUnit + ", vaTimeDay=" + vaTimeDay
                + ", vaTimeHour=" + vaTimeHour + ", deductionRuleId=" + deductionRuleId + "}";
    }
}
