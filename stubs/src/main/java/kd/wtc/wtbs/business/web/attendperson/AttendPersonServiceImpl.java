/*
 * Stand-in for the sibling module's attendance-person service (can't be had): reads persons and
 * their history through the platform data layer. Entities and fields read:
 * wtp_attendperson (id, entrydate, lastworkdate, hirestartdate, hireenddate, birthday, gender.id, nationality.id);
 * hrpi_employee (id, boid, number, bsed, bsled, attperson.id, startdate, laborreltype.id, laborrelstatus.id);
 * hrpi_pertsprop (id, boid, number, bsed, bsled, attperson.id, marriagestatus.id);
 * hrpi_empjobrel (id, boid, number, bsed, bsled, attperson.id, joblevel.id, jobgrade.id);
 * hrpi_cmpemp (id, boid, number, bsed, bsled, attperson.id);
 * hrpi_empposorgrel (id, boid, number, bsed, bsled, attperson.id, cmpemp.id, company.id,
 * adminorg.id, position.id, job.id, posstatus.id, postype.id, isprimary, workplace.id).
 * History rows count when they overlap the asked range.
 */
package kd.wtc.wtbs.business.web.attendperson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.model.attendperson.AttendPerson;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonHisResult;
import kd.wtc.wtbs.business.model.attendperson.CmpEmp;
import kd.wtc.wtbs.business.model.attendperson.EmpPosOrgRel;
import kd.wtc.wtbs.business.model.attendperson.PerNonTsProp;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;

public class AttendPersonServiceImpl {

    private static final AttendPersonServiceImpl INSTANCE = new AttendPersonServiceImpl();
    private static final String VERSION_FIELDS = "id, boid, number, bsed, bsled, attperson.id";

    private AttendPersonServiceImpl() {
    }

    public static AttendPersonServiceImpl getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] queryAttendPersonByPersonIds(List<Long> attPersonIds, String properties) {
        QFilter filter = new QFilter("id", "in", new HashSet<>(attPersonIds));
        return new HRBaseServiceHelper("wtp_attendperson").queryOriginalArray(properties, new QFilter[] {filter});
    }

    public AttendPersonHisResult getHisAttPersonInfo(List<Long> attPersonIds, Date fromDate, Date toDate) {
        DynamicObject[] persons = queryAttendPersonByPersonIds(attPersonIds, "id, birthday, gender.id, nationality.id");
        Map<Long, List<DynamicObject>> employees = versions("hrpi_employee", VERSION_FIELDS + ", startdate, laborreltype.id, laborrelstatus.id", attPersonIds, fromDate, toDate);
        Map<Long, List<DynamicObject>> perTsProps = versions("hrpi_pertsprop", VERSION_FIELDS + ", marriagestatus.id", attPersonIds, fromDate, toDate);
        Map<Long, List<DynamicObject>> jobRels = versions("hrpi_empjobrel", VERSION_FIELDS + ", joblevel.id, jobgrade.id", attPersonIds, fromDate, toDate);
        Map<Long, List<DynamicObject>> cmpEmps = versions("hrpi_cmpemp", VERSION_FIELDS, attPersonIds, fromDate, toDate);
        Map<Long, List<DynamicObject>> relations = versions("hrpi_empposorgrel", VERSION_FIELDS
                + ", cmpemp.id, company.id, adminorg.id, position.id, job.id, posstatus.id, postype.id, isprimary, workplace.id",
                attPersonIds, fromDate, toDate);
        List<AttendPerson> people = new ArrayList<>(persons.length);
        for (DynamicObject person : persons) {
            long id = person.getLong("id");
            List<AttendPerson.Employee> employeeList = employees.getOrDefault(id, Collections.emptyList()).stream()
                    .map(row -> new AttendPerson.Employee(WTCHisServiceHelper.timeSeqInfo(row), row.getDate("startdate"),
                            row.getLong("laborreltype.id"), row.getLong("laborrelstatus.id"), row.getString("number")))
                    .collect(Collectors.toList());
            List<CmpEmp> cmpEmpList = cmpEmps.getOrDefault(id, Collections.emptyList()).stream()
                    .map(row -> new CmpEmp(WTCHisServiceHelper.timeSeqInfo(row))).collect(Collectors.toList());
            List<EmpPosOrgRel> relationList = relations.getOrDefault(id, Collections.emptyList()).stream()
                    .map(EmpPosOrgRel::of).collect(Collectors.toList());
            people.add(new AttendPerson(id, employeeList.isEmpty() ? null : TimeSeqBo.ofMultiTimeSeq(employeeList),
                    new PerNonTsProp(person.getDate("birthday"), person.getLong("gender.id"), person.getLong("nationality.id")),
                    cmpEmpList, relationList,
                    TimeSeqBo.ofMultiTimeSeq(perTsProps.getOrDefault(id, Collections.emptyList()).stream()
                            .map(row -> new AttendPerson.PerTsProp(WTCHisServiceHelper.timeSeqInfo(row), row.getLong("marriagestatus.id")))
                            .collect(Collectors.toList())),
                    TimeSeqBo.ofMultiTimeSeq(jobRels.getOrDefault(id, Collections.emptyList()).stream()
                            .map(row -> new AttendPerson.EmpJobRel(WTCHisServiceHelper.timeSeqInfo(row), row.getLong("joblevel.id"), row.getLong("jobgrade.id")))
                            .collect(Collectors.toList()))));
        }
        return new AttendPersonHisResult(people);
    }

    private static Map<Long, List<DynamicObject>> versions(String entity, String fields, List<Long> attPersonIds, Date fromDate, Date toDate) {
        QFilter filter = new QFilter("attperson.id", "in", new HashSet<>(attPersonIds));
        if (toDate != null) {
            filter.and("bsed", "<=", toDate);
        }
        if (fromDate != null) {
            filter.and("bsled", ">=", fromDate);
        }
        DynamicObject[] rows = new HRBaseServiceHelper(entity).queryOriginalArray(fields, new QFilter[] {filter});
        return Arrays.stream(rows).collect(Collectors.groupingBy(row -> row.getLong("attperson.id")));
    }
}
