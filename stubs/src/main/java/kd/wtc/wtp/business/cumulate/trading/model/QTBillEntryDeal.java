/* Stand-in for the quota module's recorded deduction of one bill entry (can't be had): entry id and deduction rule id. */
package kd.wtc.wtp.business.cumulate.trading.model;

public class QTBillEntryDeal {

    private final long billEntryId;
    private final long deductRuleId;

    public QTBillEntryDeal(long billEntryId, long deductRuleId) {
        this.billEntryId = billEntryId;
        this.deductRuleId = deductRuleId;
    }

    public long getBillEntryId() {
        return billEntryId;
    }

    public long getDeductRuleId() {
        return deductRuleId;
    }
}
