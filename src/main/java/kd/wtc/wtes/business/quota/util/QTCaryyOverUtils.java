/*
 * Before a balance carries into the next period, takes the overdrawn use recorded on the quota
 * detail that the balance came from out of that detail's usable value, changing the details in the
 * given list in place.
 */
package kd.wtc.wtes.business.quota.util;

import java.math.BigDecimal;
import java.util.List;

import kd.wtc.wtes.business.model.rlqt.QTCarryDown;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValueStd;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNode;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * 额度结转
 */
public final class QTCaryyOverUtils {

    private QTCaryyOverUtils() {
    }

    /**
     * 结转到下期前的透支冲抵: 余额所在明细已透支使用的值先从可用值中扣除, 扣除后透支使用值为0;
     * 扣除后可用值小于0时调用方不再结转
     */
    public static void carryToNextOffset(QTCarryDown carryDown, List<QTLineDetail> qtDetails, QuotaAttItemValueStd attItemValueStd,
                                         List<QuotaDataNode> quotaDataNodeList, List<QuotaAttItemValueStd> availableStds) {
        if (qtDetails == null) {
            return;
        }
        long qtDetailId = attItemValueStd.getAttItemInstance().getQtDetailId();
        for (QTLineDetail qtDetail : qtDetails) {
            // Only the detail whose bid equals the balance's qtDetailId and whose overdrawn use is
            // above zero changes; for example, usable 5 with overdrawn use 2 becomes usable 3 with
            // use 0.
            if (qtDetail.getBid() != qtDetailId || qtDetail.getUseOdValue() == null
                    || BigDecimal.ZERO.compareTo(qtDetail.getUseOdValue()) >= 0) {
                continue;
            }
            // A null usable value counts as zero, so with overdrawn use 2 the usable value ends at
            // -2.
            BigDecimal usable = qtDetail.getUsableValue() == null ? BigDecimal.ZERO : qtDetail.getUsableValue();
            qtDetail.setUsableValue(usable.subtract(qtDetail.getUseOdValue()));
            qtDetail.setUseOdValue(BigDecimal.ZERO);
        }
    }
}
