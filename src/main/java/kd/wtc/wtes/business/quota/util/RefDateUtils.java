/*
 * Resolves reference dates for period cycles. The requested reference date records are queried for
 * their date type, and each type is mapped to one date of the attendance person. Birthday and
 * entry date come from the person model, and the social and company work start dates come from the
 * employee date recorder in the ATT_PERINFO init param. The file start date comes from the
 * attendance file model. The result maps each record id to its date.
 */
package kd.wtc.wtes.business.quota.util;

import java.time.LocalDate;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.model.attendperson.AttendPerson;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.EmployeeDateRecorder;
import kd.wtc.wtes.business.model.attendperson.AttendPersonData;
import kd.wtc.wtes.business.model.attendperson.AttendPersonModel;

/**
 * 期间循环的参考日期: 参考日期(wtbd_refdate)的日期类型决定取考勤人的哪个日期
 * (birthday 出生日期, entrydate 入职日期, joinworkdate 参加工作日期, joincomdate 入司日期, attfilestart 档案开始日期)
 */
public final class RefDateUtils {

    private RefDateUtils() {
    }

    /**
     * 参考日期id -> 该考勤人在基准日的对应日期; 取不到日期的参考日期不在结果中
     */
    public static Map<Long, Date> getRefDateMap(AttendPersonModel attendPersonModel, AttFileModel attFileModel, Long attPersonId,
                                                List<Long> expectRefDateIdList, LocalDate baseDate, Map<String, Object> initParams) {
        // A null or empty id list returns an immutable empty map without running a query.
        if (expectRefDateIdList == null || expectRefDateIdList.isEmpty()) {
            return Collections.emptyMap();
        }
        // Only id and datetype are read. Ids not found in wtbd_refdate produce no entry.
        DynamicObject[] refDates = new HRBaseServiceHelper("wtbd_refdate").query("id,datetype",
                new QFilter[] {new QFilter("id", "in", expectRefDateIdList)});
        Map<Long, Date> refDateMap = new HashMap<>(refDates.length);
        for (DynamicObject refDate : refDates) {
            // Records whose type yields no date are left out, so a caller must treat a missing key
            // as no date.
            Date date = getDate(refDate.getString("datetype"), attendPersonModel, attFileModel, baseDate, initParams);
            if (date != null) {
                refDateMap.put(refDate.getLong("id"), date);
            }
        }
        return refDateMap;
    }

    private static Date getDate(String dateType, AttendPersonModel attendPersonModel, AttFileModel attFileModel,
                                LocalDate baseDate, Map<String, Object> initParams) {
        AttendPerson attendPerson = attendPersonModel.getAttendPerson();
        // String.valueOf turns a null type into the text null, which falls to the default branch
        // instead of making the switch throw on null.
        switch (String.valueOf(dateType)) {
            case "birthday":
                return attendPerson.getPerNonTsProp() == null ? null : attendPerson.getPerNonTsProp().getBirthDay();
            case "entrydate":
                if (attendPerson.getEmployeeList() == null) {
                    return null;
                }
                // The entry date is the start of the employment version valid on the base date, so
                // different base dates can give different results.
                AttendPerson.Employee employee = attendPerson.getEmployeeList().getVersionByDate(baseDate);
                return employee == null ? null : employee.getStartDate();
            case "joinworkdate":
                return firstStart(attendPerson, initParams, EmployeeDateRecorder.SOCIAL_WORK);
            case "joincomdate":
                return firstStart(attendPerson, initParams, EmployeeDateRecorder.COMPANY_WORK);
            case "attfilestart":
                return attFileModel.getStartDateTime();
            default:
                return null;
        }
    }

    /** 员工工龄日期记录中该类别最早区间的开始日期 */
    private static Date firstStart(AttendPerson attendPerson, Map<String, Object> initParams, String type) {
        // A missing ATT_PERINFO param or a missing employee list leaves no recorder to look up,
        // giving null.
        AttendPersonData attendPersonData = (AttendPersonData) initParams.get("ATT_PERINFO");
        if (attendPersonData == null || attendPerson.getEmployeeList() == null) {
            return null;
        }
        // The recorder is looked up by the bid of the person's employee list.
        EmployeeDateRecorder recorder = attendPersonData.getEmployeeDateRecorder(attendPerson.getEmployeeList().getBid());
        if (recorder == null) {
            return null;
        }
        List<EmployeeDateRecorder.DatePeriod> periods = recorder.getPeriods(type);
        // The start of the first period returned for the type is used, and an empty list gives
        // null.
        return periods.isEmpty() ? null : periods.get(0).getStartDate();
    }
}
