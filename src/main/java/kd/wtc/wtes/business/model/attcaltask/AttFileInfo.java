/*
 * Mutable bean filled through setters, with no constructor arguments or checks, where every field
 * starts null except legal, which starts as Boolean.TRUE so that a span counts as calculable until
 * a setter says otherwise.
 */
package kd.wtc.wtes.business.model.attcaltask;

import java.util.Date;
import java.util.Map;

import kd.wtc.wtes.business.quota.model.QuotaCycInfo;

/**
 * 一个考勤档案(bo)在核算范围内的区间: 考勤人、档案bo和版本id、起止日期、是否可核算及原因,
 * 以及各额度类型的期间循环信息(key: 额度类型id)
 */
public class AttFileInfo {
    private Long personId;
    private Long attFileBaseBoId;
    private Long attFileBaseId;
    /**
     * startDate and endDate are plain java.util.Date values; nothing here checks that start is not
     * after end.
     */
    private Date startDate;
    private Date endDate;
    /**
     * As a Boolean object, legal can be set to null, so callers should compare with
     * Boolean.TRUE.equals rather than unboxing it.
     */
    private Boolean legal = Boolean.TRUE;
    private String message;
    /**
     * Null until setTypeCircleMap runs, so readers must check for null before looking up a quota
     * type id.
     */
    private Map<Long, QuotaCycInfo> typeCircleMap;

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public Long getAttFileBaseBoId() {
        return attFileBaseBoId;
    }

    public void setAttFileBaseBoId(Long attFileBaseBoId) {
        this.attFileBaseBoId = attFileBaseBoId;
    }

    public Long getAttFileBaseId() {
        return attFileBaseId;
    }

    public void setAttFileBaseId(Long attFileBaseId) {
        this.attFileBaseId = attFileBaseId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Boolean getLegal() {
        return legal;
    }

    public void setLegal(Boolean legal) {
        this.legal = legal;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Map<Long, QuotaCycInfo> getTypeCircleMap() {
        return typeCircleMap;
    }

    public void setTypeCircleMap(Map<Long, QuotaCycInfo> typeCircleMap) {
        this.typeCircleMap = typeCircleMap;
    }
}
