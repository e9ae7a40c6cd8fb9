/*
 * One person's request to the period summary: the person, the attendance file boids and period
 * ids it covers, all the person's periods by id, and the total scheme chosen per period id.
 */
package kd.wtc.wtes.business.attperiod;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.common.model.period.PerAttPeriod;

public class AttPeriodSummaryRequest {

    private Long attPersonId;

    private Set<Long> attFileBoId;

    private List<String> attPeriodIds;

    private Map<String, PerAttPeriod> perAttPeriodMap;

    private Map<String, SchemeWrapper> attPeriodIdToSchemeMap;

    public Long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(Long attPersonId) {
        this.attPersonId = attPersonId;
    }

    public Set<Long> getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(Set<Long> attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public List<String> getAttPeriodIds() {
        return attPeriodIds;
    }

    public void setAttPeriodIds(List<String> attPeriodIds) {
        this.attPeriodIds = attPeriodIds;
    }

    public Map<String, PerAttPeriod> getPerAttPeriodMap() {
        return perAttPeriodMap;
    }

    public void setPerAttPeriodMap(Map<String, PerAttPeriod> perAttPeriodMap) {
        this.perAttPeriodMap = perAttPeriodMap;
    }

    public Map<String, SchemeWrapper> getAttPeriodIdToSchemeMap() {
        return attPeriodIdToSchemeMap;
    }

    public void setAttPeriodIdToSchemeMap(Map<String, SchemeWrapper> attPeriodIdToSchemeMap) {
        this.attPeriodIdToSchemeMap = attPeriodIdToSchemeMap;
    }
}
