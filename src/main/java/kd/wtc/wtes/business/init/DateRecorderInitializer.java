/*
 * Loads employee date periods for a set of employees in one query and groups them into one
 * EmployeeDateRecorder per employee, with each employee's periods split by date type.
 */
package kd.wtc.wtes.business.init;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.model.EmployeeDateRecorder;

/**
 * 员工工龄日期区间的加载
 */
public final class DateRecorderInitializer {

    /**
     * 员工工龄日期区间: 每行一个员工(employee)、类别(datetype, EmployeeDateRecorder 的类别)和区间(startdate, enddate)
     */
    public static final String ENTITY_EMP_DATE_RECORD = "wtte_empdaterecord";

    /**
     * Private constructor: the class only offers static members.
     */
    private DateRecorderInitializer() {
    }

    /**
     * 各员工截至 endDate 已开始的全部工龄区间(工龄要从最早的区间累计, 故不按 startDate 截断), 按员工id
     */
    public static Map<Long, EmployeeDateRecorder> queryEmployeeDateRecorder(Set<Long> employeeIds, LocalDate startDate, LocalDate endDate) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_EMP_DATE_RECORD);
        QFilter[] filters = {new QFilter("employee", "in", employeeIds),
                new QFilter("startdate", "<=", WTCDateUtils.toDate(endDate))};
        DynamicObject[] rows = helper.query("employee,datetype,startdate,enddate", filters);
        // Groups as employee -> date type -> periods in row order; for example rows (7, A, p1),
        // (7, B, p2), (7, A, p3) give {7: {A: [p1, p3], B: [p2]}}. The capacities are only initial
        // sizes.
        Map<Long, Map<String, List<EmployeeDateRecorder.DatePeriod>>> periodsByEmp = new HashMap<>(employeeIds.size());
        for (DynamicObject row : rows) {
            periodsByEmp.computeIfAbsent(row.getLong("employee"), k -> new HashMap<>(4))
                    .computeIfAbsent(row.getString("datetype"), k -> new ArrayList<>())
                    .add(new EmployeeDateRecorder.DatePeriod(row.getDate("startdate"), row.getDate("enddate")));
        }
        // Employees with no qualifying row get no recorder at all rather than an empty one, so
        // callers must expect missing keys.
        Map<Long, EmployeeDateRecorder> recorders = new HashMap<>(periodsByEmp.size());
        periodsByEmp.forEach((empId, periodMap) -> recorders.put(empId, new EmployeeDateRecorder(empId, periodMap)));
        return recorders;
    }
}
