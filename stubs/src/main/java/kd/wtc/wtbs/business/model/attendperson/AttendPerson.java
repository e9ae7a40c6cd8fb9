/* Stand-in for the sibling module's attendance person with history (can't be had): the person's employment versions, person properties, company records and position-org relations. */
package kd.wtc.wtbs.business.model.attendperson;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

public class AttendPerson implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long id;
    private final TimeSeqBo<Employee> employeeList;
    private final PerNonTsProp perNonTsProp;
    private final List<CmpEmp> cmpEmps;
    private final List<EmpPosOrgRel> empPosOrgRels;

    public AttendPerson(long id, TimeSeqBo<Employee> employeeList, PerNonTsProp perNonTsProp, List<CmpEmp> cmpEmps,
                        List<EmpPosOrgRel> empPosOrgRels) {
        this.id = id;
        this.employeeList = employeeList;
        this.perNonTsProp = perNonTsProp;
        this.cmpEmps = cmpEmps;
        this.empPosOrgRels = empPosOrgRels;
    }

    /** The attendance person id. */
    public long getId() {
        return id;
    }

    /** Employment versions; null when the person has none. */
    public TimeSeqBo<Employee> getEmployeeList() {
        return employeeList;
    }

    public PerNonTsProp getPerNonTsProp() {
        return perNonTsProp;
    }

    public List<CmpEmp> getCmpEmps() {
        return cmpEmps;
    }

    public List<EmpPosOrgRel> getEmpPosOrgRels() {
        return empPosOrgRels;
    }

    /** One employment version: when the employment started. */
    public static class Employee extends AbstractTimeSeqVersion {

        private static final long serialVersionUID = 1L;

        private final Date startDate;

        public Employee(TimeSeqInfo timeSeqInfo, Date startDate) {
            super(timeSeqInfo);
            this.startDate = startDate;
        }

        public Date getStartDate() {
            return startDate;
        }
    }
}
