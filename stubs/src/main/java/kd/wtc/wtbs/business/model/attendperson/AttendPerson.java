/* Stand-in for the sibling module's attendance person with history (can't be had): the person's employment versions, person properties (plain and time-sequenced), company records, position-org relations and job relations. */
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
    private final TimeSeqBo<PerTsProp> perTsProps;
    private final TimeSeqBo<EmpJobRel> empJobRels;

    public AttendPerson(long id, TimeSeqBo<Employee> employeeList, PerNonTsProp perNonTsProp, List<CmpEmp> cmpEmps,
                        List<EmpPosOrgRel> empPosOrgRels, TimeSeqBo<PerTsProp> perTsProps, TimeSeqBo<EmpJobRel> empJobRels) {
        this.id = id;
        this.employeeList = employeeList;
        this.perNonTsProp = perNonTsProp;
        this.cmpEmps = cmpEmps;
        this.empPosOrgRels = empPosOrgRels;
        this.perTsProps = perTsProps;
        this.empJobRels = empJobRels;
    }

    /** Time-sequenced person properties (marital status). */
    public TimeSeqBo<PerTsProp> getPerTsProps() {
        return perTsProps;
    }

    /** Job relations (job level and grade) by version. */
    public TimeSeqBo<EmpJobRel> getEmpJobRels() {
        return empJobRels;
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

    /** One employment version: when the employment started, the labor relation type and status, the employee number. */
    public static class Employee extends AbstractTimeSeqVersion {

        private static final long serialVersionUID = 1L;

        private final Date startDate;
        private final Long laborRelType;
        private final Long laborRelStatus;
        private final String empNumber;

        public Employee(TimeSeqInfo timeSeqInfo, Date startDate, Long laborRelType, Long laborRelStatus, String empNumber) {
            super(timeSeqInfo);
            this.startDate = startDate;
            this.laborRelType = laborRelType;
            this.laborRelStatus = laborRelStatus;
            this.empNumber = empNumber;
        }

        public Long getLaborRelType() {
            return laborRelType;
        }

        public Long getLaborRelStatus() {
            return laborRelStatus;
        }

        public String getEmpNumber() {
            return empNumber;
        }

        public Date getStartDate() {
            return startDate;
        }
    }

    /** One version of the time-sequenced person properties: the marital status. */
    public static class PerTsProp extends AbstractTimeSeqVersion {

        private static final long serialVersionUID = 1L;

        private final Long marriageStatus;

        public PerTsProp(TimeSeqInfo timeSeqInfo, Long marriageStatus) {
            super(timeSeqInfo);
            this.marriageStatus = marriageStatus;
        }

        public Long getMarriageStatus() {
            return marriageStatus;
        }
    }

    /** One version of the person's job relation: job level and job grade. */
    public static class EmpJobRel extends AbstractTimeSeqVersion {

        private static final long serialVersionUID = 1L;

        private final Long jobLevel;
        private final Long jobGrade;

        public EmpJobRel(TimeSeqInfo timeSeqInfo, Long jobLevel, Long jobGrade) {
            super(timeSeqInfo);
            this.jobLevel = jobLevel;
            this.jobGrade = jobGrade;
        }

        public Long getJobLevel() {
            return jobLevel;
        }

        public Long getJobGrade() {
            return jobGrade;
        }
    }
}
