/*
 * Answers three lookups for period-based calculation: which personal attendance period covers a
 * person's date and which time ascription rule that period points to, and which version of an
 * administrative org is valid on a date. The four maps are injected whole and never modified here,
 * and the getters return them as stored. Both date lookups treat begin and end bounds as inclusive
 * and a null bound as open, and the first matching entry in list order wins.
 */
package kd.wtc.wtes.business.model;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.model.attfileauth.AttFile;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.executor.timeaffiliation.model.TimeAscriptionRule;

/**
 * 考勤期间表: 各考勤人的个人考勤期间, 以及期间用到的时间归属规则、考勤档案和档案所属行政组织的版本
 */
public class AttPeriodTable {
    /** 考勤人id -> 个人考勤期间 */
    private final Map<Long, List<PerAttPeriod>> perAttPeriodMap;
    /** 时间归属规则id -> 规则各版本 */
    private final Map<Long, TimeSeqBo<TimeAscriptionRule>> timeAscriptionBoMap;
    /** 考勤档案版本id -> 档案 */
    private final Map<Long, AttFile> attFileMap;
    /** 行政组织bid -> 组织各版本(id, boid, bsed, bsled) */
    private final Map<Long, List<Map<String, Object>>> affiliateAdminOrgMap;

    public AttPeriodTable(Map<Long, List<PerAttPeriod>> perAttPeriodMap, Map<Long, TimeSeqBo<TimeAscriptionRule>> timeAscriptionBoMap,
                          Map<Long, AttFile> attFileMap, Map<Long, List<Map<String, Object>>> affiliateAdminOrgMap) {
        this.perAttPeriodMap = perAttPeriodMap;
        this.timeAscriptionBoMap = timeAscriptionBoMap;
        this.attFileMap = attFileMap;
        this.affiliateAdminOrgMap = affiliateAdminOrgMap;
    }

    public Map<Long, List<PerAttPeriod>> getPerAttPeriodMap() {
        return perAttPeriodMap;
    }

    /** 考勤人的个人考勤期间, 没有时为空列表 */
    public List<PerAttPeriod> getPerAttPeriodList(Long attPersonId) {
        // A person with no entry gets the shared immutable empty list, so callers can iterate it
        // but must not add to it.
        return perAttPeriodMap.getOrDefault(attPersonId, Collections.emptyList());
    }

    public Map<Long, AttFile> getAttFileMap() {
        return attFileMap;
    }

    public Map<Long, List<Map<String, Object>>> getAffiliateAdminOrgMap() {
        return affiliateAdminOrgMap;
    }

    /**
     * 行政组织在该日期有效的版本(id, boid, bsed, bsled); 没有时为null
     */
    public Map<String, Object> getAffiliateAdminOrg(long adminOrgBoid, LocalDate date) {
        List<Map<String, Object>> versions = affiliateAdminOrgMap.get(adminOrgBoid);
        if (versions == null) {
            return null;
        }
        for (Map<String, Object> version : versions) {
            LocalDate bsed = WTCDateUtils.toLocalDate((java.util.Date) version.get("bsed"));
            LocalDate bsled = WTCDateUtils.toLocalDate((java.util.Date) version.get("bsled"));
            // Inclusive on both ends: with bsed on day 1 and bsled on day 10, days 1 through 10
            // match and day 11 does not; a null bound leaves that side open.
            if ((bsed == null || !date.isBefore(bsed)) && (bsled == null || !date.isAfter(bsled))) {
                return version;
            }
        }
        return null;
    }

    /** 全部个人考勤期间中最早的开始日期, 没有期间时为null */
    public LocalDate getMinAttPeriodBeginDate() {
        // Scans every period of every person and skips begin dates that convert to null, so the
        // result is null only when no period yields a begin date.
        return perAttPeriodMap.values().stream()
                .flatMap(List::stream)
                .map(period -> WTCDateUtils.toLocalDate(period.getPerAttBeginDate()))
                .filter(Objects::nonNull)
                .min(LocalDate::compareTo)
                .orElse(null);
    }

    /**
     * 考勤人在该日期所在考勤期间的时间归属规则; 不在任何期间或期间没有规则时为空的时序对象
     */
    public TimeSeqBo<TimeAscriptionRule> getAscriptionBoByAttPersonIdAndDate(long attPersonId, LocalDate date) {
        for (PerAttPeriod period : getPerAttPeriodList(attPersonId)) {
            LocalDate begin = WTCDateUtils.toLocalDate(period.getPerAttBeginDate());
            LocalDate end = WTCDateUtils.toLocalDate(period.getPerAttEndDate());
            // Uses the same inclusive, null-open check as the org lookup; a covering period whose
            // mhsa key has no rule is passed over and the search goes on to later periods.
            if ((begin == null || !date.isBefore(begin)) && (end == null || !date.isAfter(end))) {
                TimeSeqBo<TimeAscriptionRule> ruleBo = timeAscriptionBoMap.get(period.getMhsa());
                if (ruleBo != null) {
                    return ruleBo;
                }
            }
        }
        // A new TimeSeqAvailableBo is returned rather than null, so callers always get an object.
        return new TimeSeqAvailableBo<>();
    }
}
