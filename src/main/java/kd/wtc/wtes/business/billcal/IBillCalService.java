/*
 * Calculation of one approved bill: returns the bill results computed from its days.
 */
package kd.wtc.wtes.business.billcal;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.deduction.BillCalResult;
import kd.wtc.wtes.business.model.quotacal.va.QuotaCalBatchReq;
import kd.wtc.wtes.common.lang.WtesBizException;

/**
 * Implementations compute bills of type T; only generatePlanId has a body here, and it reads the
 * account plan table directly.
 */
public interface IBillCalService<T> {

    List<T> calBillAugmentation(T bill) throws WtesBizException;

    /**
     * 批量计算: 按定额核算请求计算其中全部档案的单据
     */
    BillCalResult<T> calBillDeductionBatch(QuotaCalBatchReq quotaCal);

    /**
     * 未配置默认核算方案时使用的核算方案: 第一个启用的核算方案的BOID, 没有时为0
     */
    default long generatePlanId() {
        // Only one filter is set, enable = "1", and no order is given, so with several enabled
        // plans this code does not decide which one is returned.
        DynamicObject plan = new HRBaseServiceHelper("wtp_accountplan").queryOne("boid",
                new QFilter[] {new QFilter("enable", "=", "1")});
        // 0 stands for no enabled plan.
        return plan == null ? 0L : plan.getLong("boid");
    }
}
