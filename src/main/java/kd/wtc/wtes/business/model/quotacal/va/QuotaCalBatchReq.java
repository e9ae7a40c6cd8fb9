/*
 * Serializable, mutable request for a batch quota calculation: file bo ids mapped to person ids, a
 * date range, a plan id and bill ids.
 */
package kd.wtc.wtes.business.model.quotacal.va;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

/**
 * 定额批量核算请求: 考勤档案BOID对人员ID的映射、日期范围、核算方案和单据
 */
public class QuotaCalBatchReq implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 考勤档案BOID -> 人员ID */
    private Map<Long, Long> personInfos;

    private LocalDate startDate;

    private LocalDate endDate;

    /** 核算方案ID, 0 为未指定 */
    private long tiePlanId;

    /**
     * Null until set, like the other object fields.
     */
    private List<Long> billIds;

    public Map<Long, Long> getPersonInfos() {
        return personInfos;
    }

    public void setPersonInfos(Map<Long, Long> personInfos) {
        this.personInfos = personInfos;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }

    public long getTiePlanId() {
        return tiePlanId;
    }

    public void setTiePlanId(long tiePlanId) {
        this.tiePlanId = tiePlanId;
    }

    public List<Long> getBillIds() {
        return billIds;
    }

    public void setBillIds(List<Long> billIds) {
        this.billIds = billIds;
    }

    @Override
    public String toString() {
        // Collections print through their own toString, so a large personInfos map makes a long
        // string, and unset fields print as null.
        return "QuotaCalBatchReq{personInfos=" + personInfos + ", startDate=" + startDate + ", endDate=" + endDate
                + ", tiePlanId=" + tiePlanId + ", billIds=" + billIds + '}';
    }
}
