/*
 * Holds the attendance people loaded for a calculation, keyed by person id, together with
 * per-employee date records and a small map of extension attributes. of builds the person map from
 * a history result. getByBidAndDate wraps one person with a date so that the details valid on that
 * day can be read. The date-record map is attached later through its setter.
 */
package kd.wtc.wtes.business.model.attendperson;

import java.time.LocalDate;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.model.attendperson.AttendPerson;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonHisResult;
import kd.wtc.wtes.business.model.EmployeeDateRecorder;

/**
 * 考勤人信息(ATT_PERINFO): 考勤人id -> 考勤人(含历史), 员工id -> 工龄日期记录, 以及初始化时附带的扩展属性
 */
public class AttendPersonData {
    private final Map<Long, AttendPerson> bid2AttendPersonMap;
    /**
     * Starts as an immutable empty map, so getEmployeeDateRecorder returns null rather than
     * failing before setDateRecorderMap is called.
     */
    private Map<Long, EmployeeDateRecorder> dateRecorderMap = Collections.emptyMap();
    private final Map<String, Object> extAttributes = new HashMap<>(4);

    public AttendPersonData(Map<Long, AttendPerson> bid2AttendPersonMap) {
        this.bid2AttendPersonMap = bid2AttendPersonMap;
    }

    public static AttendPersonData of(AttendPersonHisResult hisResult) {
        // A null result or a null people list gives an empty map, not null. If two people share an
        // id, the later one in the list wins.
        Map<Long, AttendPerson> map = new HashMap<>(16);
        List<AttendPerson> people = hisResult == null ? null : hisResult.getAttendPeople();
        if (people != null) {
            for (AttendPerson person : people) {
                map.put(person.getId(), person);
            }
        }
        return new AttendPersonData(map);
    }

    public Map<Long, AttendPerson> getBid2AttendPersonMap() {
        return bid2AttendPersonMap;
    }

    /** 考勤人在该日期的信息, 没有该考勤人时为null */
    public AttendPersonModel getByBidAndDate(long attPersonId, LocalDate date) {
        AttendPerson attendPerson = bid2AttendPersonMap.get(attPersonId);
        // A new model is built on each call; nothing is cached.
        return attendPerson == null ? null : new AttendPersonModel(attendPerson, date);
    }

    public void setDateRecorderMap(Map<Long, EmployeeDateRecorder> dateRecorderMap) {
        this.dateRecorderMap = dateRecorderMap;
    }

    /** 员工的工龄日期记录, 没有时为null */
    public EmployeeDateRecorder getEmployeeDateRecorder(long employeeId) {
        return dateRecorderMap.get(employeeId);
    }

    public Map<String, Object> getExtAttributes() {
        return extAttributes;
    }

    public void setExtAttribute(String key, Object value) {
        // Writing the same key again overwrites the earlier value.
        extAttributes.put(key, value);
    }
}
