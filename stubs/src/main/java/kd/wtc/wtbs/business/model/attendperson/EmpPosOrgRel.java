/* Stand-in for the sibling module's position-org relation of a person (can't be had): one version with company, department, position, job, state, type, primary flag and workplace. */
package kd.wtc.wtbs.business.model.attendperson;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

public class EmpPosOrgRel extends AbstractTimeSeqVersion {

    private static final long serialVersionUID = 1L;

    private long cmpEmpId;
    private Ref companyModel;
    private Ref adminOrgModel;
    private Ref positionModel;
    private Ref jobModel;
    private Long posStatus;
    private Long posType;
    private Boolean isPrimary;
    private Long workplace;

    public EmpPosOrgRel(TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
    }

    /** The person-in-company record the relation belongs to. */
    public long getCmpEmpId() {
        return cmpEmpId;
    }

    public Ref getCompanyModel() {
        return companyModel;
    }

    public Ref getAdminOrgModel() {
        return adminOrgModel;
    }

    public Ref getPositionModel() {
        return positionModel;
    }

    public Ref getJobModel() {
        return jobModel;
    }

    public Long getPosStatus() {
        return posStatus;
    }

    public Long getPosType() {
        return posType;
    }

    public Boolean getIsPrimary() {
        return isPrimary;
    }

    public Long getWorkplace() {
        return workplace;
    }

    /** Built from one hrpi_empposorgrel version row (see AttendPersonServiceImpl). */
    public static EmpPosOrgRel of(DynamicObject row) {
        EmpPosOrgRel rel = new EmpPosOrgRel(WTCHisServiceHelper.timeSeqInfo(row));
        rel.cmpEmpId = row.getLong("cmpemp.id");
        rel.companyModel = Ref.of(row.getLong("company.id"));
        rel.adminOrgModel = Ref.of(row.getLong("adminorg.id"));
        rel.positionModel = Ref.of(row.getLong("position.id"));
        rel.jobModel = Ref.of(row.getLong("job.id"));
        rel.posStatus = row.getLong("posstatus.id");
        rel.posType = row.getLong("postype.id");
        rel.isPrimary = row.getBoolean("isprimary");
        rel.workplace = row.getLong("workplace.id");
        return rel;
    }

    /** A referenced org, position or job version; absent (null) when the row names none. */
    public static class Ref implements Serializable {

        private static final long serialVersionUID = 1L;

        private final long id;

        private Ref(long id) {
            this.id = id;
        }

        static Ref of(long id) {
            return id == 0L ? null : new Ref(id);
        }

        public long getId() {
            return id;
        }
    }
}
