/* Stand-in for the quota module's vacation quota entry point (can't be had): applies each bill of the request, together with the bills applied before to the same file, to the stored line details of its file, then stores the details and the bills. */
package kd.wtc.wtp.business.vaqt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.exception.KDException;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.deduction.QTApplyReq;
import kd.wtc.wtbs.common.deduction.QTAtomApplyResponse;
import kd.wtc.wtp.business.cumulate.calculate.model.result.QTPool;
import kd.wtc.wtp.business.cumulate.trading.QTBillOuterService;
import kd.wtc.wtp.business.cumulate.trading.QTDealRecordDBService;
import kd.wtc.wtp.business.cumulate.trading.QTLineDetailDBService;
import kd.wtc.wtp.business.cumulate.trading.QTRuntime;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

public class VAQuotaHelper {

    private VAQuotaHelper() {
    }

    public static QTAtomApplyResponse handleApplyReqAtom(QTApplyReq req) {
        try {
            for (BillApply bill : req.getBillApplyList()) {
                List<QTLineDetail> details = new ArrayList<>(8);
                for (QTPool pool : QTLineDetailDBService.loadPoolBatch(Collections.singleton(bill.getAttFileBoId()), null, null)) {
                    details.addAll(pool.getLineDetailList());
                }
                QTRuntime runtime = new QTRuntime(bill.getAttFileBoId(), new java.util.Date(), req.getOperateType());
                // The lines are recomputed from every bill applied to the file, this one replacing its earlier use.
                List<BillApply> useBills = new ArrayList<>(QTDealRecordDBService.listBillApplies(bill.getAttFileBoId()));
                useBills.removeIf(applied -> applied.getId() == bill.getId());
                useBills.add(bill);
                QTBillOuterService.handleReqSemiAtom(useBills, Collections.emptyList(),
                        Collections.emptySet(), details, Collections.emptySet(), runtime);
                QTRuntime.flush(Collections.singletonList(runtime));
                QTDealRecordDBService.saveBillApplyPackage(runtime.getDirtyBillApplyPackage());
            }
            return new QTAtomApplyResponse(true, null, null);
        } catch (KDException e) {
            String code = e.getErrorCode() == null ? null : e.getErrorCode().getCode();
            return new QTAtomApplyResponse(false, code, e.getMessage());
        }
    }
}
