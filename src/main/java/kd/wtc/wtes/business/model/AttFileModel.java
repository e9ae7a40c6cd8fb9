/*
 * Represents one version of an attendance file as a time-sequence version. It carries the person,
 * the file's own start and end dates, organisation and job data, and the plans attached to the
 * file. Plans are looked up by date in three ways: attendance plans through their own TimeSeqBo,
 * other plan kinds through a map from plan sign to TimeSeqBo filled by putAttFilePlan, and
 * attendance mode, card and time zone through date-sorted maps filled by the put methods. Each
 * value must be registered before its getter is called, otherwise the getter returns null.
 */
package kd.wtc.wtes.business.model;

import java.time.LocalDate;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.List;
import java.util.ArrayList;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.common.enums.AttFilePlanEnum;
import kd.wtc.wtbs.common.enums.AttModeEnum;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.model.attconfig.AttPlan;
import kd.wtc.wtes.business.model.rlid.IncrDecrPlan;
import kd.wtc.wtes.business.model.rlqt.QTScheme;
import kd.wtc.wtes.business.ruleengine.init.HisRuleInitializer;

/**
 * 考勤档案的一个版本: 档案信息及其挂接的各类方案(按日期取版本)
 */
public class AttFileModel extends AbstractTimeSeqVersion {
    private static final long serialVersionUID = 1L;
    /** 增减计划在 attFilePlans 中的标识 */
    public static final String INCR_DECR_PLAN_SIGN = "IDP";

    private long attPersonId;
    /** 档案(在职)的起止日期 */
    private LocalDate startDate;
    private LocalDate endDate;
    /**
     * Until setAttPlans is called, getAttPlan returns null for every date.
     */
    private TimeSeqBo<AttPlan> attPlans;
    /** 考勤管理组织、所属行政组织(bid)、任职经历id */
    private Long orgId;
    private Long affiliateAdminOrgBid;
    private Long empposorgrelId;
    /** 方案标识(AttFilePlanEnum 的 sign) -> 方案各版本 */
    private final Map<String, TimeSeqBo<?>> attFilePlans = new HashMap<>(8);

    /**
     * Only the person and the file dates are set here. Plans, organisation fields and the
     * date-keyed values are filled afterwards through setters and put methods.
     */
    public AttFileModel(TimeSeqInfo timeSeqInfo, long attPersonId, LocalDate startDate, LocalDate endDate) {
        super(timeSeqInfo);
        this.attPersonId = attPersonId;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public long getAttPersonId() {
        return attPersonId;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public void setAttPlans(TimeSeqBo<AttPlan> attPlans) {
        this.attPlans = attPlans;
    }

    /**
     * A later put with the same sign replaces the earlier sequence. The stored type must match the
     * cast in the getter that reads that sign, for example an OtAttPackage sequence under the OTP
     * sign; otherwise that getter throws ClassCastException.
     */
    public void putAttFilePlan(String planSign, TimeSeqBo<?> planSeq) {
        attFilePlans.put(planSign, planSeq);
    }

    /** 该日期有效的考勤方案, 没有时为null */
    public AttPlan getAttPlan(LocalDate date) {
        return attPlans == null ? null : attPlans.getVersionByDate(date);
    }

    /** 该日期有效的加班方案, 没有时为null */
    public OtAttPackage getAttOtPackage(LocalDate date) {
        return (OtAttPackage) getAttFilePlan(AttFilePlanEnum.OTP.getSign(), date);
    }

    /** 该日期有效的休假方案, 没有时为null */
    public VaAttPackage getAttVaPackage(LocalDate date) {
        return (VaAttPackage) getAttFilePlan(AttFilePlanEnum.VP.getSign(), date);
    }

    /** 该日期有效的出差规则版本, 没有时为null */
    public HisRuleInitializer.RuleVersion getAttTpRule(LocalDate date) {
        return (HisRuleInitializer.RuleVersion) getAttFilePlan(AttFilePlanEnum.TP.getSign(), date);
    }

    /** 该日期有效的增减计划, 没有时为null */
    public IncrDecrPlan getIncrDecrPlan(LocalDate date) {
        return (IncrDecrPlan) getAttFilePlan(INCR_DECR_PLAN_SIGN, date);
    }

    /** 该日期有效的定额方案, 没有时为null */
    public QTScheme getAttQtPackage(LocalDate date) {
        return (QTScheme) getAttFilePlan(AttFilePlanEnum.QTP.getSign(), date);
    }

    /** 档案(在职)开始日期的零点 */
    public Date getStartDateTime() {
        // A missing start date gives null instead of being passed to WTCDateUtils; getEndDateTime
        // applies the same guard to the end date.
        return startDate == null ? null : WTCDateUtils.toDate(startDate);
    }

    /** 档案(在职)结束日期的零点 */
    public Date getEndDateTime() {
        return endDate == null ? null : WTCDateUtils.toDate(endDate);
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Long getAffiliateAdminOrgBid() {
        return affiliateAdminOrgBid;
    }

    public void setAffiliateAdminOrgBid(Long affiliateAdminOrgBid) {
        this.affiliateAdminOrgBid = affiliateAdminOrgBid;
    }

    public Long getEmpposorgrelId() {
        return empposorgrelId;
    }

    public void setEmpposorgrelId(Long empposorgrelId) {
        this.empposorgrelId = empposorgrelId;
    }

    /** 档案的归属、组织与任职信息 */
    private String dependency;
    private Long dependencyId;
    private Long dependencyType;
    private Long attTagId;
    private Long adminOrgId;
    private Long companyId;
    private Long cmpempId;
    private Long jobId;
    private Long positionId;
    private Long empGroup;
    private Long workplace;
    private Long timeResolveId;
    private boolean managed;
    /**
     * Starts as an empty list, but the setter stores whatever it is given, so null is possible
     * after setAffiliateAdminOrgVid(null).
     */
    private List<Map<String, Object>> affiliateAdminOrgVid = new ArrayList<>();
    /** 按生效日期的考勤方式、考勤卡号、时区: 取不晚于查询日期的最近一条 */
    private final NavigableMap<LocalDate, AttModeEnum> attModes = new TreeMap<>();
    private final NavigableMap<LocalDate, String> attCards = new TreeMap<>();
    private final NavigableMap<LocalDate, TimeZone> timeZones = new TreeMap<>();

    public String getDependency() {
        return dependency;
    }

    public void setDependency(String dependency) {
        this.dependency = dependency;
    }

    public Long getDependencyId() {
        return dependencyId;
    }

    public void setDependencyId(Long dependencyId) {
        this.dependencyId = dependencyId;
    }

    public Long getDependencyType() {
        return dependencyType;
    }

    public void setDependencyType(Long dependencyType) {
        this.dependencyType = dependencyType;
    }

    public Long getAttTagId() {
        return attTagId;
    }

    public void setAttTagId(Long attTagId) {
        this.attTagId = attTagId;
    }

    public Long getAdminOrgId() {
        return adminOrgId;
    }

    public void setAdminOrgId(Long adminOrgId) {
        this.adminOrgId = adminOrgId;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public Long getCmpempId() {
        return cmpempId;
    }

    public void setCmpempId(Long cmpempId) {
        this.cmpempId = cmpempId;
    }

    public Long getJobId() {
        return jobId;
    }

    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }

    public Long getPositionId() {
        return positionId;
    }

    public void setPositionId(Long positionId) {
        this.positionId = positionId;
    }

    public Long getEmpGroup() {
        return empGroup;
    }

    public void setEmpGroup(Long empGroup) {
        this.empGroup = empGroup;
    }

    public Long getWorkplace() {
        return workplace;
    }

    public void setWorkplace(Long workplace) {
        this.workplace = workplace;
    }

    public Long getTimeResolveId() {
        return timeResolveId;
    }

    public void setTimeResolveId(Long timeResolveId) {
        this.timeResolveId = timeResolveId;
    }

    public boolean isManaged() {
        return managed;
    }

    public void setManaged(boolean managed) {
        this.managed = managed;
    }

    public List<Map<String, Object>> getAffiliateAdminOrgVid() {
        return affiliateAdminOrgVid;
    }

    public void setAffiliateAdminOrgVid(List<Map<String, Object>> affiliateAdminOrgVid) {
        this.affiliateAdminOrgVid = affiliateAdminOrgVid;
    }

    /**
     * A second put for the same effective date replaces the first. Dates may be added in any order
     * because the map keeps them sorted.
     */
    public void putAttMode(LocalDate effectiveDate, AttModeEnum attMode) {
        attModes.put(effectiveDate, attMode);
    }

    /** 该日期的考勤方式, 没有时为null */
    public AttModeEnum getAttMode(LocalDate date) {
        // floorEntry picks the latest effective date that is not after the query date. With modes
        // effective from day 1 and day 10, day 5 gets the day-1 mode, day 10 and later get the
        // day-10 mode, and any day before day 1 gets null.
        Map.Entry<LocalDate, AttModeEnum> entry = attModes.floorEntry(date);
        return entry == null ? null : entry.getValue();
    }

    public void putAttCard(LocalDate effectiveDate, String attCard) {
        attCards.put(effectiveDate, attCard);
    }

    /** 该日期的考勤卡号, 没有时为null */
    public String getAttCard(LocalDate date) {
        // Applies the same floor rule as getAttMode, to card numbers.
        Map.Entry<LocalDate, String> entry = attCards.floorEntry(date);
        return entry == null ? null : entry.getValue();
    }

    public void putTimeZone(LocalDate effectiveDate, TimeZone timeZone) {
        timeZones.put(effectiveDate, timeZone);
    }

    /** 该日期的时区, 没有时为null */
    public TimeZone getTimeZone(LocalDate date) {
        // Applies the same floor rule as getAttMode, to time zones.
        Map.Entry<LocalDate, TimeZone> entry = timeZones.floorEntry(date);
        return entry == null ? null : entry.getValue();
    }

    /**
     * Shared lookup for the typed plan getters: it returns null when no sequence is registered
     * under the sign, otherwise whatever version that sequence returns for the date.
     */
    private Object getAttFilePlan(String planSign, LocalDate date) {
        TimeSeqBo<?> planSeq = attFilePlans.get(planSign);
        return planSeq == null ? null : planSeq.getVersionByDate(date);
    }
}
