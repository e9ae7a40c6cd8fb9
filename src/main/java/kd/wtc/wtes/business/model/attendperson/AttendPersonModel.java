/*
 * Views one attendance person as of a fixed date and picks out the versions of its records that
 * are valid on that day. Position relations and company employees are lists filtered with validOn.
 * Time-sequenced properties, employee data and job relations are looked up with getVersionByDate
 * on the date given at construction. Only getCmpEmpByDate takes its own date argument instead of
 * the stored one.
 */
package kd.wtc.wtes.business.model.attendperson;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.model.attendperson.AttendPerson;
import kd.wtc.wtbs.business.model.attendperson.CmpEmp;
import kd.wtc.wtbs.business.model.attendperson.EmpPosOrgRel;
import kd.wtc.wtbs.business.model.attendperson.PerNonTsProp;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

/**
 * 考勤人在某一日期的信息: 该日有效的任职经历等
 */
public class AttendPersonModel {
    private final AttendPerson attendPerson;
    private final LocalDate date;

    public AttendPersonModel(AttendPerson attendPerson, LocalDate date) {
        this.attendPerson = attendPerson;
        this.date = date;
    }

    public AttendPerson getAttendPerson() {
        return attendPerson;
    }

    public LocalDate getDate() {
        return date;
    }

    /**
     * 该日有效的任职经历, 按企业人(cmpEmpId)分组
     */
    public Map<Long, List<EmpPosOrgRel>> getEmpPosOrgRelMap() {
        List<EmpPosOrgRel> rels = attendPerson.getEmpPosOrgRels();
        if (rels == null) {
            // A null relation list yields an immutable empty map.
            return Collections.emptyMap();
        }
        // groupingBy puts each valid relation under its cmpEmpId and keeps list order inside each
        // group, so no key ever maps to an empty list.
        return rels.stream().filter(rel -> validOn(rel.getTimeSeqInfo(), date))
                .collect(Collectors.groupingBy(EmpPosOrgRel::getCmpEmpId));
    }

    /**
     * 该日期有效的企业人(管理范围), 没有时为null
     */
    public CmpEmp getCmpEmpByDate(LocalDate localDate) {
        List<CmpEmp> cmpEmps = attendPerson.getCmpEmps();
        if (cmpEmps == null) {
            return null;
        }
        // When several company employees are valid on the date, the first one in list order is
        // returned.
        return cmpEmps.stream().filter(cmpEmp -> validOn(cmpEmp.getTimeSeqInfo(), localDate)).findFirst().orElse(null);
    }

    public PerNonTsProp getPerNonTsProp() {
        return attendPerson.getPerNonTsProp();
    }

    /** 该日有效的人员时序属性, 没有时为null */
    public AttendPerson.PerTsProp getPerTsProp() {
        // The same null guard as the two methods below: a missing sequence gives null instead of
        // failing.
        return attendPerson.getPerTsProps() == null ? null : attendPerson.getPerTsProps().getVersionByDate(date);
    }

    /** 该日有效的雇佣信息, 没有时为null */
    public AttendPerson.Employee getEmployee() {
        return attendPerson.getEmployeeList() == null ? null : attendPerson.getEmployeeList().getVersionByDate(date);
    }

    /** 该日有效的职级职等, 没有时为null */
    public AttendPerson.EmpJobRel getEmpJobRel() {
        return attendPerson.getEmpJobRels() == null ? null : attendPerson.getEmpJobRels().getVersionByDate(date);
    }

    /**
     * A missing TimeSeqInfo or a missing bound counts as open, and both bounds are inclusive.
     * Example: a record whose start and end both equal the query date is valid on that date.
     */
    private static boolean validOn(TimeSeqInfo info, LocalDate date) {
        if (info == null) {
            return true;
        }
        return (info.getBsed() == null || !info.getBsed().isAfter(date))
                && (info.getBlsed() == null || !info.getBlsed().isBefore(date));
    }
}
