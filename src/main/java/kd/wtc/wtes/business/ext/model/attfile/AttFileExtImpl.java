/*
 * Adapts an internal AttFileModel to the SDK AttFileExt interface by forwarding each getter to the
 * wrapped model. Most values pass through as they are. The date-dependent attendance mode and time
 * zone, and the time sequence info, are converted into SDK forms (an enum code string or Ext
 * wrappers) before being returned.
 */
package kd.wtc.wtes.business.ext.model.attfile;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import kd.sdk.wtc.wtbs.common.timeseq.TimeSeqInfoExt;
import kd.sdk.wtc.wtes.business.tie.model.attfile.AttFileExt;
import kd.sdk.wtc.wtes.business.tie.model.attfile.TimeZoneExt;
import kd.wtc.wtbs.common.enums.AttModeEnum;
import kd.wtc.wtes.business.ext.timeseq.TimeSeqInfoExtImpl;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.TimeZone;

public class AttFileExtImpl implements AttFileExt {
    /**
     * Wrapped model; every getter reads through to it at call time, and nothing is copied at
     * construction.
     */
    private AttFileModel attFileModel;


    public AttFileExtImpl(AttFileModel attFileModel) {
        this.attFileModel = attFileModel;
    }

    @Override
    public long getAttPersonId() {
        return attFileModel.getAttPersonId();
    }

    @Override
    public LocalDate getStartDate() {
        return attFileModel.getStartDate();
    }

    @Override
    public LocalDate getEndDate() {
        return attFileModel.getEndDate();
    }

    @Override
    public String getDependency() {
        return attFileModel.getDependency();
    }

    @Override
    public boolean isManaged() {
        return attFileModel.isManaged();
    }

    @Override
    public Long getAttTagId() {
        return attFileModel.getAttTagId();
    }

    @Override
    public Long getDependencyId() {
        return attFileModel.getDependencyId();
    }

    @Override
    public Long getOrgId() {
        return attFileModel.getOrgId();
    }

    @Override
    public Long getAdminOrgId() {
        return attFileModel.getAdminOrgId();
    }

    @Override
    public Long getCompanyId() {
        return attFileModel.getCompanyId();
    }

    @Override
    public Long getCmpEmpId() {
        return attFileModel.getCmpempId();
    }

    @Override
    public Long getEmpPosOrgRelId() {
        return attFileModel.getEmpposorgrelId();
    }

    @Override
    public Long getJobId() {
        return attFileModel.getJobId();
    }

    @Override
    public Long getPositionId() {
        return attFileModel.getPositionId();
    }

    @Override
    public Long getAffiliateAdminOrgBid() {
        return attFileModel.getAffiliateAdminOrgBid();
    }

    /**
     * Returns whatever list the model returns, with no conversion by this wrapper.
     */
    @Override
    public List<Map<String, Object>> getAffiliateAdminOrgVid() {
        return attFileModel.getAffiliateAdminOrgVid();
    }

    @Override
    public Long getEmpGroup() {
        return attFileModel.getEmpGroup();
    }

    @Override
    public Long getDependencyType() {
        return attFileModel.getDependencyType();
    }

    @Override
    public Long getWorkplace() {
        return attFileModel.getWorkplace();
    }

    @Override
    public Long getTimeResolveId() {
        return attFileModel.getTimeResolveId();
    }

    @Override
    public String getAttMode(LocalDate inDate) {
        // The attendance mode is resolved for the given date; a null mode yields null rather than
        // a code, so callers must handle dates for which the model has no mode.
        AttModeEnum attMode = attFileModel.getAttMode(inDate);
        if (null == attMode) return null;
        return attMode.getCode();
    }

    @Override
    public String getAttCard(LocalDate inDate) {
        return attFileModel.getAttCard(inDate);
    }

    @Override
    public TimeZoneExt getTimeZone(LocalDate inDate) {
        // Same null handling as getAttMode: no time zone on that date gives null, not a wrapper.
        TimeZone timeZone = attFileModel.getTimeZone(inDate);
        if (null == timeZone) return null;
        return new TimeZoneExtImpl(timeZone);
    }

    @Override
    public TimeSeqInfoExt getTimeSeqInfo() {
        // Unlike the two methods above there is no null check here, so the result is always a new
        // TimeSeqInfoExtImpl.
        return new TimeSeqInfoExtImpl(attFileModel.getTimeSeqInfo());
    }

    @Override
    public long getId() {
        return attFileModel.getId();
    }

    @Override
    public String getNumber() {
        return attFileModel.getNumber();
    }
}
