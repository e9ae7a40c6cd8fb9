/*
 * Supplies the period summary with its data: the calculated daily attendance record details of
 * the requested person periods, queried once for all summary requests by prepareQueryParams, and
 * the attendance person data of the run.
 */
package kd.wtc.wtes.business.attperiod;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.attendperson.AttendPersonData;

public class SummaryDataProvider {

    /** Columns of the daily record details that the summary services read. */
    private static final String SELECTS = "attmain.personid,attmain.attperattperiodid,attmain.perattperiodid,"
            + "attitemtype,attitemid,attitemvid,valuelong,owndate,attmain.attfileid";

    private final AttendPersonData personData;

    private List<DynamicObject> sumAttRecords = Collections.emptyList();

    public SummaryDataProvider(AttendPersonData personData) {
        this.personData = personData;
    }

    /**
     * Queries the daily record details (item types 2 and 3) of the requests' attendance files
     * within the requested periods, keeping only rows that belong to a requested person period.
     */
    public void prepareQueryParams(AttPeriodTable attPeriodTable, List<AttPeriodSummaryRequest> requests) {
        Set<String> perPeriodIds = new HashSet<>();
        Set<Long> attFileBoIds = new HashSet<>();
        Date startDate = null;
        Date endDate = null;
        for (AttPeriodSummaryRequest request : requests) {
            attFileBoIds.addAll(request.getAttFileBoId());
            for (String perPeriodId : request.getAttPeriodIds()) {
                PerAttPeriod period = request.getPerAttPeriodMap().get(perPeriodId);
                if (period == null) {
                    continue;
                }
                perPeriodIds.add(perPeriodId);
                if (startDate == null || period.getPerAttBeginDate().before(startDate)) {
                    startDate = period.getPerAttBeginDate();
                }
                if (endDate == null || period.getPerAttEndDate().after(endDate)) {
                    endDate = period.getPerAttEndDate();
                }
            }
        }
        if (perPeriodIds.isEmpty()) {
            sumAttRecords = Collections.emptyList();
            return;
        }
        HRBaseServiceHelper attRecordDetailService = new HRBaseServiceHelper("wtdtd_attrecorddetail");
        DynamicObject[] rows = attRecordDetailService.query(SELECTS, new QFilter[] {
                new QFilter("attmain.owndate", ">=", startDate), new QFilter("attmain.owndate", "<=", endDate),
                new QFilter("attmain.attfileid", "in", attFileBoIds),
                new QFilter("attitemid.itemtype", "in", Arrays.asList("2", "3"))});
        sumAttRecords = Arrays.stream(rows)
                .filter(row -> perPeriodIds.contains(row.getString("attmain.attperattperiodid")))
                .collect(Collectors.toList());
    }

    /** The daily record details found by the last prepareQueryParams; empty before it. */
    public List<DynamicObject> getSumAttRecords() {
        return sumAttRecords;
    }

    public AttendPersonData getPersonData() {
        return personData;
    }
}
