/*
 * The leave the quota deduction books (QT_BILL_CAL), from the days the daily run stored: runs after
 * QT_ATT_RECORD_DETAIL and gives each attendance file one leave of its stored day values of the
 * used items its quota rules' use configs name, one entry of that day's value (in days) per day.
 */
package kd.wtc.wtes.business.quota.init;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.deduction.BillApplyEntry;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.model.attcaltask.AttFileInfo;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.model.attrecord.AttRecordDetailSingle;
import kd.wtc.wtes.business.model.rlqt.AttRecordDetailHolder;
import kd.wtc.wtes.business.quota.model.QuotaBillCalInfo;
import kd.wtc.wtes.business.quota.model.QuotaCycInfo;

public class TieInitBillCalForQuota implements QuotaParamInitializer {

    @Override
    public QuotaInitParamResult init(QuotaInitParamRequest initRequest) {
        AttRecordDetailHolder holder = (AttRecordDetailHolder) initRequest.getInitParams().get("QT_ATT_RECORD_DETAIL");
        Map<Long, Map<LocalDate, Map<Long, AttRecordDetailSingle>>> byFile = holder.getAttRecordDetailTable().getByAttFileBoId();
        Map<Long, List<BillApply>> billMap = new HashMap<>(16);
        for (AttPersonRange subject : initRequest.getAttSubjects()) {
            for (AttFileInfo fileInfo : subject.getAttFileInfoList()) {
                long fileBoId = fileInfo.getAttFileBaseBoId();
                Map<LocalDate, Map<Long, AttRecordDetailSingle>> days = byFile.get(fileBoId);
                if (days == null || fileInfo.getTypeCircleMap() == null || billMap.containsKey(fileBoId)) {
                    continue;
                }
                List<BillApplyEntry> entries = new ArrayList<>(days.size());
                for (QuotaCycInfo cycInfo : fileInfo.getTypeCircleMap().values()) {
                    long usedItem = cycInfo.getUseConfig() == null ? 0L : cycInfo.getUseConfig().getUseDuration();
                    days.forEach((day, items) -> {
                        AttRecordDetailSingle single = items.get(usedItem);
                        if (single == null || single.getValue() == null || single.getValue().signum() == 0) {
                            return;
                        }
                        entries.add(new BillApplyEntry().setStartDate(WTCDateUtils.toDate(day))
                                .setEndDate(WTCDateUtils.toDate(day)).setEntryUnit(AttitemUnitEnum.DAY.getUnit())
                                .setVaTimeDay(single.getValue()).setVaTimeHour(BigDecimal.ZERO));
                    });
                }
                if (!entries.isEmpty()) {
                    entries.sort((a, b) -> a.getStartDate().compareTo(b.getStartDate()));
                    List<BillApply> bills = new ArrayList<>(1);
                    bills.add(new BillApply().setId(fileBoId).setBillNo("stored leave of file " + fileBoId).setPersonId(subject.getPersonId())
                            .setAttFileBoId(fileBoId).setEntryEntities(entries));
                    billMap.put(fileBoId, bills);
                }
            }
        }
        return QuotaInitParamResult.success(new QuotaBillCalInfo(billMap));
    }

    @Override
    public String category() {
        return "QT_BILL_CAL";
    }
}
