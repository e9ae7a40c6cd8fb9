/* Stand-in for the quota module's recorded deduction of one bill (can't be had): bill id, apply time, frozen flag and entry deductions. */
package kd.wtc.wtp.business.cumulate.trading.model;

import java.util.Date;
import java.util.List;

public class QTBillDeal {

    private final long billId;
    private final Date applyTime;
    private final boolean frozen;
    private final List<QTBillEntryDeal> entryDealList;

    public QTBillDeal(long billId, Date applyTime, boolean frozen, List<QTBillEntryDeal> entryDealList) {
        this.billId = billId;
        this.applyTime = applyTime;
        this.frozen = frozen;
        this.entryDealList = entryDealList;
    }

    public long getBillId() {
        return billId;
    }

    public Date getApplyTime() {
        return applyTime;
    }

    public boolean isFrozen() {
        return frozen;
    }

    public List<QTBillEntryDeal> getEntryDealList() {
        return entryDealList;
    }

    @Override
    public String toString() {
        return "QTBillDeal{billId=" + billId + ", frozen=" + frozen + "}";
    }
}
