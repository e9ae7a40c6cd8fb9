/* Stand-in for the sibling module's leave bill as seen by quota deduction (can't be had): bill header, its calculated entries and the type/logging flags. */
package kd.wtc.wtbs.common.deduction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class BillApply implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String billNo;
    private long parentId;
    private long personId;
    private long attFileBoId;
    private long attFileVId;
    private int billType;
    private boolean loggingProcess;
    private Date applyTime;
    private List<BillApplyEntry> entryEntities = new ArrayList<>(4);

    public long getId() {
        return id;
    }

    public BillApply setId(long id) {
        this.id = id;
        return this;
    }

    public String getBillNo() {
        return billNo;
    }

    public BillApply setBillNo(String billNo) {
        this.billNo = billNo;
        return this;
    }

    public long getParentId() {
        return parentId;
    }

    public BillApply setParentId(long parentId) {
        this.parentId = parentId;
        return this;
    }

    public long getPersonId() {
        return personId;
    }

    public BillApply setPersonId(long personId) {
        this.personId = personId;
        return this;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public BillApply setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
        return this;
    }

    public long getAttFileVId() {
        return attFileVId;
    }

    public BillApply setAttFileVId(long attFileVId) {
        this.attFileVId = attFileVId;
        return this;
    }

    /** 0 = a bill that was asked for, 1 = a bill that came along in the results. */
    public int getBillType() {
        return billType;
    }

    public BillApply setBillType(int billType) {
        this.billType = billType;
        return this;
    }

    public boolean isLoggingProcess() {
        return loggingProcess;
    }

    public BillApply setLoggingProcess(boolean loggingProcess) {
        this.loggingProcess = loggingProcess;
        return this;
    }

    public Date getApplyTime() {
        return applyTime;
    }

    public BillApply setApplyTime(Date applyTime) {
        this.applyTime = applyTime;
        return this;
    }

    public List<BillApplyEntry> getEntryEntities() {
        return entryEntities;
    }

    public BillApply setEntryEntities(List<BillApplyEntry> entryEntities) {
        this.entryEntities = entryEntities == null ? new ArrayList<>(4) : entryEntities;
        return this;
    }

    /** The distinct deduction rule ids of the entries, leaving out 0 (no rule). */
    public List<Long> getNonZeroDeductRuleVidList() {
        return entryEntities.stream().map(BillApplyEntry::getDeductionRuleId)
                .filter(ruleId -> ruleId != 0L).distinct().collect(Collectors.toList());
    }

    @Override
    public String toString() {
        return "BillApply{id=" + id + ", billNo=" + billNo + ", parentId=" + parentId + ", personId=" + personId
                + ", attFileBoId=" + attFileBoId + ", billType=" + billType + ", entries=" + entryEntities + "}";
    }
}
