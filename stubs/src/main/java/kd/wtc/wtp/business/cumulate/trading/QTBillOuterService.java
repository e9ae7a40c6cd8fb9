/* Stand-in for the quota module's bill deduction service (can't be had): recomputes the used and frozen values of the given line details from the bills (earliest-ending usable line first, days for day-unit entries, hours otherwise; an entry on a day no given line can be used on is not theirs and is left out) and records the bills and details on the runtime; a shortfall raises error code bill_deduct_fail. */
package kd.wtc.wtp.business.cumulate.trading;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.deduction.BillApplyEntry;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

public class QTBillOuterService {

    private QTBillOuterService() {
    }

    public static void handleReqSemiAtom(List<BillApply> useBills, List<BillApply> frozenBills, Set<QTBillDeal> notExistDeals,
                                         List<QTLineDetail> lineDetails, Set<DetailLogicKey> needDelDetailKeys, QTRuntime runtime) {
        // Release what earlier runs deducted, then deduct the bills of this run again.
        for (QTLineDetail detail : lineDetails) {
            detail.setUsableValue(detail.getUsableValue().add(detail.getUsedValue()).add(detail.getFreezeValue()));
            detail.setUsedValue(BigDecimal.ZERO);
            detail.setFreezeValue(BigDecimal.ZERO);
        }
        List<QTLineDetail> ordered = lineDetails.stream()
                .sorted(Comparator.comparing(QTLineDetail::getUseEndDate, Comparator.nullsLast(Comparator.naturalOrder())))
                .collect(Collectors.toList());
        for (BillApply bill : useBills) {
            deduct(bill, ordered, false);
        }
        for (BillApply bill : frozenBills) {
            deduct(bill, ordered, true);
        }
        for (QTLineDetail detail : lineDetails) {
            runtime.getNewestDetail().removeIf(old -> old.getBid() == detail.getBid());
            runtime.getNewestDetail().add(detail);
        }
        runtime.getDirtyBillApplyPackage().addAll(useBills);
        runtime.getDirtyBillApplyPackage().addAll(frozenBills);
    }

    /** Adds to the runtime the details listed per key that it does not hold yet. */
    public static void amend(QTRuntime runtime, Map<DetailLogicKey, List<QTLineDetail>> detailsByKey) {
        if (detailsByKey == null) {
            return;
        }
        for (List<QTLineDetail> details : detailsByKey.values()) {
            for (QTLineDetail detail : details) {
                if (runtime.getNewestDetail().stream().noneMatch(old -> old.getBid() == detail.getBid())) {
                    runtime.getNewestDetail().add(detail);
                }
            }
        }
    }

    static void deduct(BillApply bill, List<QTLineDetail> ordered, boolean frozen) {
        for (BillApplyEntry entry : bill.getEntryEntities()) {
            BigDecimal rest = AttitemUnitEnum.DAY.getUnit().equals(entry.getEntryUnit()) ? entry.getVaTimeDay() : entry.getVaTimeHour();
            Date day = entry.getStartDate();
            List<QTLineDetail> usable = ordered.stream().filter(detail -> day == null || !((detail.getUseStartDate() != null
                    && day.before(detail.getUseStartDate())) || (detail.getUseEndDate() != null && day.after(detail.getUseEndDate()))))
                    .collect(Collectors.toList());
            if (usable.isEmpty()) {
                continue;
            }
            for (QTLineDetail detail : usable) {
                if (rest.signum() <= 0) {
                    break;
                }
                BigDecimal take = rest.min(detail.getUsableValue());
                if (take.signum() <= 0) {
                    continue;
                }
                detail.setUsableValue(detail.getUsableValue().subtract(take));
                if (frozen) {
                    detail.setFreezeValue(detail.getFreezeValue().add(take));
                } else {
                    detail.setUsedValue(detail.getUsedValue().add(take));
                }
                rest = rest.subtract(take);
            }
            if (rest.signum() > 0) {
                throw new KDBizException(new ErrorCode("bill_deduct_fail",
                        "quota not enough for bill " + bill.getBillNo() + ", short by " + rest.toPlainString()));
            }
        }
    }
}
