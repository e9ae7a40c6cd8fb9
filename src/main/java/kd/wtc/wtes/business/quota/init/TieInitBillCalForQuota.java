/*
 * The leave the quota deduction books (QT_BILL_CAL): the quota subjects' approved leave bills in the
 * run's range, calculated through the bill chain by VaBillCalService.calBillDeductionBatch on the
 * default tie plan and grouped per attendance file; each file whose calculation failed is named in
 * the result's message.
 */
package kd.wtc.wtes.business.quota.init;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.deduction.BillCalResult;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.billcal.va.VaBillCalService;
import kd.wtc.wtes.business.model.attcaltask.AttFileInfo;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.model.quotacal.va.QuotaCalBatchReq;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.model.QuotaBillCalInfo;
import kd.wtc.wtes.business.quota.std.QuotaMessageStd;

/**
 * Reads no other category from the init params, only the subjects and the window, so its place in
 * the initializer order does not affect its input.
 */
public class TieInitBillCalForQuota implements QuotaParamInitializer {

    @Override
    public QuotaInitParamResult init(QuotaInitParamRequest initRequest) {
        // Maps each attendance file bo id to its person; a file listed under two ranges keeps the
        // person of the range read last.
        Map<Long, Long> personInfos = new HashMap<>(16);
        for (AttPersonRange subject : initRequest.getAttSubjects()) {
            for (AttFileInfo fileInfo : subject.getAttFileInfoList()) {
                personInfos.put(fileInfo.getAttFileBaseBoId(), subject.getPersonId());
            }
        }
        QuotaCalBatchReq quotaCal = new QuotaCalBatchReq();
        quotaCal.setPersonInfos(personInfos);
        quotaCal.setStartDate(initRequest.getStartDate());
        quotaCal.setEndDate(initRequest.getEndDate());
        quotaCal.setTiePlanId(SystemParamQueryUtil.getDefaultTiePlanId());
        // Takes the ids of the subjects' persons' bills with status C whose entry overlaps the
        // window: an entry from day 3 to day 10 is picked for a run from day 8 to day 20, since 3
        // <= 20 and 10 >= 8.
        quotaCal.setBillIds(Arrays.stream(new HRBaseServiceHelper("wtabm_vaapply").query("id", new QFilter[] {
                new QFilter("personid", "in", initRequest.getAttPersonIds()), new QFilter("billstatus", "=", "C"),
                new QFilter("entryentity.entrystartdate", "<=", WTCDateUtils.toDate(initRequest.getEndDate())),
                new QFilter("entryentity.entryenddate", ">=", WTCDateUtils.toDate(initRequest.getStartDate()))}))
                .map(bill -> bill.getLong("id")).collect(Collectors.toList()));
        BillCalResult<BillApply> calResult = WTCAppContextHelper.getBean(VaBillCalService.class).calBillDeductionBatch(quotaCal);
        // Grouped by file bo id; a file with no calculated bill gets no key in the map.
        Map<Long, List<BillApply>> billMap = calResult.getCalcBillApplies().stream()
                .collect(Collectors.groupingBy(BillApply::getAttFileBoId));
        QuotaBillCalInfo billCalInfo = new QuotaBillCalInfo(billMap);
        // With no failed file the result is a plain success; otherwise it is partial, so the
        // loader still stores the bill data and also collects the warning.
        if (calResult.getFailAttFileMap().isEmpty()) {
            return QuotaInitParamResult.success(billCalInfo);
        }
        // One clause per failed file, joined by semicolons: failures for files 1001 and 1002 give
        // two clauses, each naming the file id and its failure value.
        String failed = calResult.getFailAttFileMap().entrySet().stream()
                .map(fail -> "leave bills of file " + fail.getKey() + " not calculated: " + fail.getValue())
                .collect(Collectors.joining("; "));
        return QuotaInitParamResult.partial(billCalInfo, new QuotaMessageStd(QuotaMsgLevel.WARNING, failed));
    }

    @Override
    public String category() {
        return "QT_BILL_CAL";
    }
}
