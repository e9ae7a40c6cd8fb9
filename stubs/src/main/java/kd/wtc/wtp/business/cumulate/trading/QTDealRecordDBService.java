/* Stand-in for the quota module's bill deduction record storage (can't be had): keeps the applied bills in memory by bill id. */
package kd.wtc.wtp.business.cumulate.trading;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.common.deduction.BillApply;

public class QTDealRecordDBService {

    private static final Map<Long, BillApply> STORE = new LinkedHashMap<>(16);

    private QTDealRecordDBService() {
    }

    public static synchronized void deleteBillApplyPackage(Set<Long> billIds) {
        STORE.keySet().removeAll(billIds);
    }

    public static synchronized void saveBillApplyPackage(Collection<BillApply> billApplies) {
        for (BillApply billApply : billApplies) {
            STORE.put(billApply.getId(), billApply);
        }
    }
}
