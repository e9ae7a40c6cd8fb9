/*
 * Leave bills calculated for the run, grouped by attendance file base id; the deduction step
 * reads the bills of the file it works on.
 */
package kd.wtc.wtes.business.quota.model;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.common.deduction.BillApply;

public class QuotaBillCalInfo {
    private final Map<Long, List<BillApply>> billApplyMap;

    public QuotaBillCalInfo(Map<Long, List<BillApply>> billApplyMap) {
        this.billApplyMap = billApplyMap == null ? Collections.emptyMap() : billApplyMap;
    }

    public List<BillApply> billCalListByAttFileBoId(long attFileBoId) {
        List<BillApply> bills = billApplyMap.get(attFileBoId);
        return bills == null ? Collections.emptyList() : bills;
    }
}
