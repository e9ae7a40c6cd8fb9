/*
 * Outcome of one bill accounting run: the bill results by bill id, the error message per failed
 * attendance file boid, and the attendance file cabinet the run loaded.
 */
package kd.wtc.wtes.business.bill;

import java.util.Map;

import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtes.business.model.AttFileCabinet;

public class BillAccountingResult {

    private final Map<Long, BillApply> billApplyResMap;

    private final Map<Long, String> errorMsgMap;

    private final AttFileCabinet attFileCabinet;

    public BillAccountingResult(Map<Long, BillApply> billApplyResMap, Map<Long, String> errorMsgMap,
            AttFileCabinet attFileCabinet) {
        this.billApplyResMap = billApplyResMap;
        this.errorMsgMap = errorMsgMap;
        this.attFileCabinet = attFileCabinet;
    }

    public Map<Long, BillApply> getBillApplyResMap() {
        return billApplyResMap;
    }

    public Map<Long, String> getErrorMsgMap() {
        return errorMsgMap;
    }

    public AttFileCabinet getAttFileCabinet() {
        return attFileCabinet;
    }
}
