/* Stand-in for the platform SDK's extension view AttFileExt (can't be had): the members the module implements for plug-ins. */
package kd.sdk.wtc.wtes.business.tie.model.attfile;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import kd.sdk.wtc.wtbs.common.timeseq.TimeSeqInfoExt;
import kd.sdk.wtc.wtes.business.tie.model.attfile.TimeZoneExt;

public interface AttFileExt {

    long getAttPersonId();

    LocalDate getStartDate();

    LocalDate getEndDate();

    String getDependency();

    boolean isManaged();

    Long getAttTagId();

    Long getDependencyId();

    Long getOrgId();

    Long getAdminOrgId();

    Long getCompanyId();

    Long getCmpEmpId();

    Long getEmpPosOrgRelId();

    Long getJobId();

    Long getPositionId();

    Long getAffiliateAdminOrgBid();

    List<Map<String, Object>> getAffiliateAdminOrgVid();

    Long getEmpGroup();

    Long getDependencyType();

    Long getWorkplace();

    Long getTimeResolveId();

    String getAttMode(LocalDate inDate);

    String getAttCard(LocalDate inDate);

    TimeZoneExt getTimeZone(LocalDate inDate);

    TimeSeqInfoExt getTimeSeqInfo();

    long getId();

    String getNumber();
}
