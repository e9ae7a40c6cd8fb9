/*
 * Reads every record-adjustment row of the requested persons in one query, with no date or period
 * filter, maps each row one to one into an AttRecordAdjust in query order and returns them wrapped
 * in AttRecordTrimData as a successful result.
 */
package kd.wtc.wtes.business.init;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordAdjust;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrimData;

/**
 * 考勤核算-考勤期间微调初始化: 本次人员的微调记录(wtte_attrecordadjust: id, adjusttype trim/reset/move, personid,
 * attfilebase 档案BOID, attperiodid 考勤期间ID, attitemid, bemoveitemid, valueupdate, revisionid)
 */
public class TieInitializerAttRecordTrim implements TieParamInitializer {

    @Override
    public InitParamResult init(InitParam initRequest) {
        // Only the person filter applies, so adjustments for all periods and files of these
        // persons are loaded.
        DynamicObject[] rows = new HRBaseServiceHelper("wtte_attrecordadjust").queryOriginalArray(
                "id,adjusttype,personid,attfilebase,attperiodid,attitemid,bemoveitemid,valueupdate,revisionid",
                new QFilter[] {new QFilter("personid", "in", initRequest.getAttPersonIds())});
        List<AttRecordAdjust> adjusts = new ArrayList<>(rows.length);
        for (DynamicObject row : rows) {
            // Numeric references are read as longs and valueupdate as a BigDecimal; adjusttype
            // stays the raw stored string.
            adjusts.add(new AttRecordAdjust(row.getLong("id"), row.getString("adjusttype"), row.getLong("personid"),
                    row.getLong("attfilebase"), row.getLong("attperiodid"), row.getLong("attitemid"),
                    row.getLong("bemoveitemid"), row.getBigDecimal("valueupdate"), row.getLong("revisionid")));
        }
        return InitParamResult.success(new AttRecordTrimData(adjusts));
    }

    @Override
    public String category() {
        return "ATT_RECORD_TRIM";
    }
}
