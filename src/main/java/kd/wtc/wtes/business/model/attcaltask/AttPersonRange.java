/*
 * Holds one attendance person's calculation range as a mutable bean: start and end dates, a set of
 * file bo ids, a list of AttFileInfo intervals, the intervals just before and just after the
 * range, the interval of the current chain, and a legal flag with a message. Callers fill it
 * through setters. getAllFileBoIdList then merges the bo ids from the set, the neighbouring
 * intervals and the interval list into one list without duplicates. With the default fields, a
 * range with nothing set yields an empty list rather than null.
 */
package kd.wtc.wtes.business.model.attcaltask;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 一个考勤人的定额核算范围: 起止日期、所含档案bo及各档案区间, 范围前后紧邻的档案区间,
 * 当前计算链的档案区间, 以及是否可核算及原因
 */
public class AttPersonRange {
    private Long personId;
    private Long attFileBaseBoId;
    private Date startDate;
    private Date endDate;
    /**
     * Starts empty with capacity 4. setAttFileBoIdList replaces it with the caller's set without
     * copying it, so that set stays shared with the caller.
     */
    private Set<Long> attFileBoIdList = new HashSet<>(4);
    private List<AttFileInfo> attFileInfoList = new ArrayList<>(4);
    private AttFileInfo preAttFileInfo;
    private AttFileInfo nextAttFileInfo;
    private AttFileInfo currentChainAttFileInfo;
    /**
     * Starts as TRUE, so a range counts as legal until a caller sets it otherwise. Being a
     * Boolean, it can also be set to null.
     */
    private Boolean legal = Boolean.TRUE;
    private String message;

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

    public Set<Long> getAttFileBoIdList() {
        return attFileBoIdList;
    }

    public void setAttFileBoIdList(Set<Long> attFileBoIdList) {
        this.attFileBoIdList = attFileBoIdList;
    }

    public List<AttFileInfo> getAttFileInfoList() {
        return attFileInfoList;
    }

    public void setAttFileInfoList(List<AttFileInfo> attFileInfoList) {
        this.attFileInfoList = attFileInfoList;
    }

    /**
     * 范围的档案bo及各档案区间的档案bo, 加上范围前后紧邻档案的bo
     */
    public List<Long> getAllFileBoIdList() {
        // A LinkedHashSet drops repeated ids and keeps first-insertion order: ids from the set
        // first, then pre, then each interval, then next. Example: set {5}, pre bo 5, intervals 6
        // and 7, next 7 gives [5, 6, 7].
        Set<Long> boIds = new LinkedHashSet<>(attFileBoIdList);
        if (preAttFileInfo != null) {
            // A null bo id from an AttFileInfo is kept as a null element, because LinkedHashSet
            // accepts null.
            boIds.add(preAttFileInfo.getAttFileBaseBoId());
        }
        for (AttFileInfo attFileInfo : attFileInfoList) {
            boIds.add(attFileInfo.getAttFileBaseBoId());
        }
        if (nextAttFileInfo != null) {
            boIds.add(nextAttFileInfo.getAttFileBaseBoId());
        }
        // A new list is built on each call, so changing it leaves the fields untouched.
        return new ArrayList<>(boIds);
    }

    public AttFileInfo getPreAttFileInfo() {
        return preAttFileInfo;
    }

    public void setPreAttFileInfo(AttFileInfo preAttFileInfo) {
        this.preAttFileInfo = preAttFileInfo;
    }

    public AttFileInfo getNextAttFileInfo() {
        return nextAttFileInfo;
    }

    public void setNextAttFileInfo(AttFileInfo nextAttFileInfo) {
        this.nextAttFileInfo = nextAttFileInfo;
    }

    public AttFileInfo getCurrentChainAttFileInfo() {
        return currentChainAttFileInfo;
    }

    public void setCurrentChainAttFileInfo(AttFileInfo currentChainAttFileInfo) {
        this.currentChainAttFileInfo = currentChainAttFileInfo;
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
}
