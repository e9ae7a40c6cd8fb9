/*
 * Holds the parameters of one bill accounting run as a mutable bean that is read through the
 * TieRequest interface: people, plain subjects, date range, plan id, test flag, run version and
 * bill ids. Callers fill it through the setters before passing it on. The TieRequest members with
 * no field behind them return constants: null attendance file ids and create time, and zero task
 * id and sharding index.
 */
package kd.wtc.wtes.business.bill;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import javax.annotation.Nullable;

import kd.wtc.wtbs.business.subject.AttPlainSubject;
import kd.wtc.wtes.business.core.TieRequest;

public class BillAccountingRequest implements TieRequest {

    /**
     * The people to account, returned unchanged by getAttPersonIds; it stays null until
     * setAttPersonIds is called.
     */
    private List<Long> attPersonIds;

    /**
     * Backs both getAttPlainSubject and the interface getter getAttPlainSubjects, so one setter
     * call serves both names.
     */
    private List<AttPlainSubject> attPlainSubject;

    private LocalDate startDate;

    private LocalDate endDate;

    private long planId;

    private boolean isTest;

    /**
     * 假勤运算版本号
     */
    private String version;

    /**
     * Read by BillAccountingRouter and passed to the result parser as the bills whose results are
     * collected.
     */
    private List<Long> billIds;

    @Override
    public List<Long> getAttFileIds() {
        return null;
    }

    @Override
    public boolean isTest() {
        return isTest;
    }

    @Override
    public LocalDateTime getCreateTime() {
        return null;
    }

    @Override
    public void setSubTaskDispatchedTime(LocalDateTime now) {

    }

    @Override
    public long getTaskId() {
        return 0;
    }

    /**
     * Marked nullable because the field stays null until setStartDate is called.
     */
    @Nullable
    @Override
    public LocalDate getStartDate() {
        return startDate;
    }

    @Override
    public LocalDate getEndDate() {
        return endDate;
    }

    @Override
    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public LocalDateTime getSubTaskDispatchedTime() {
        // Builds a fresh clock reading on every call instead of returning a stored value, so two
        // reads give different times.
        return LocalDateTime.now();
    }

    @Override
    public int getShardingIndex() {
        return 0;
    }

    public void setAttPersonIds(List<Long> attPersonIds) {
        this.attPersonIds = attPersonIds;
    }

    public List<AttPlainSubject> getAttPlainSubject() {
        return attPlainSubject;
    }

    public void setAttPlainSubject(List<AttPlainSubject> attPlainSubject) {
        this.attPlainSubject = attPlainSubject;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }

    @Override
    public long getPlanId() {
        return planId;
    }

    public void setPlanId(long planId) {
        this.planId = planId;
    }

    @Override
    public List<Long> getAttPersonIds() {
        return attPersonIds;
    }

    @Override
    public List<AttPlainSubject> getAttPlainSubjects() {
        return attPlainSubject;
    }

    public void setTest(boolean test) {
        isTest = test;
    }

    public List<Long> getBillIds() {
        return billIds;
    }

    public void setBillIds(List<Long> billIds) {
        this.billIds = billIds;
    }
}
