/*
 * Holds one version snapshot of an attendance item. It records the data type, item type, unit,
 * precision settings, links to last-term and last-year items, combination membership, and flags
 * for salary, original and persistence. Snapshots compare equal by id and bid alone, so separate
 * copies of one version act as the same key in maps and sets.
 */
package kd.wtc.wtes.business.model;

import java.util.Collections;
import java.util.List;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtes.business.model.attitem.DataType;

/**
 * 考勤项目的一个版本(快照)
 */
public class AttItemSpec extends AbstractTimeSeqVersion {
    private static final long serialVersionUID = 1L;

    /**
     * Defaults to DURATION until setDataType is called.
     */
    private DataType dataType = DataType.DURATION;
    private String itemType;
    private String unit;
    private int dataAccuracy;
    private String precisionTail;
    private String transferType;
    /**
     * Stays 0 until a bid is set, because the field is a primitive long; lastYearItemBid behaves
     * the same way.
     */
    private long lastTermItemBid;
    private long lastYearItemBid;
    private boolean combo;
    /**
     * Never null: the field starts as an immutable empty list and the setter turns null into the
     * same list. Callers can iterate without a null check, but adding to the default list throws
     * UnsupportedOperationException.
     */
    private List<Long> comboItemBids = Collections.emptyList();
    private boolean salaryItem;
    private boolean originalItem;
    /**
     * Defaults to true; only an explicit setPersistence(false) turns it off.
     */
    private boolean persistence = true;

    public AttItemSpec(TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getDataAccuracy() {
        return dataAccuracy;
    }

    public void setDataAccuracy(int dataAccuracy) {
        this.dataAccuracy = dataAccuracy;
    }

    public String getPrecisionTail() {
        return precisionTail;
    }

    public void setPrecisionTail(String precisionTail) {
        this.precisionTail = precisionTail;
    }

    public String getTransferType() {
        return transferType;
    }

    public void setTransferType(String transferType) {
        this.transferType = transferType;
    }

    public long getLastTermItemBid() {
        return lastTermItemBid;
    }

    public void setLastTermItemBid(long lastTermItemBid) {
        this.lastTermItemBid = lastTermItemBid;
    }

    public long getLastYearItemBid() {
        return lastYearItemBid;
    }

    public void setLastYearItemBid(long lastYearItemBid) {
        this.lastYearItemBid = lastYearItemBid;
    }

    public boolean isCombo() {
        return combo;
    }

    public void setCombo(boolean combo) {
        this.combo = combo;
    }

    public List<Long> getComboItemBids() {
        return comboItemBids;
    }

    public void setComboItemBids(List<Long> comboItemBids) {
        this.comboItemBids = comboItemBids == null ? Collections.emptyList() : comboItemBids;
    }

    public boolean isSalaryItem() {
        return salaryItem;
    }

    public void setSalaryItem(boolean salaryItem) {
        this.salaryItem = salaryItem;
    }

    public boolean isOriginalItem() {
        return originalItem;
    }

    public void setOriginalItem(boolean originalItem) {
        this.originalItem = originalItem;
    }

    public boolean isPersistence() {
        return persistence;
    }

    public void setPersistence(boolean persistence) {
        this.persistence = persistence;
    }

    /** 同一版本(id)即同一项目快照 */
    @Override
    public boolean equals(Object o) {
        // Matches only another AttItemSpec with the same id and the same bid. Other fields such as
        // number or unit are ignored, and a subclass instance can equal a plain one.
        return o instanceof AttItemSpec && ((AttItemSpec) o).getId() == getId() && ((AttItemSpec) o).getBid() == getBid();
    }

    @Override
    public int hashCode() {
        // Combines the same two fields as equals, so equal snapshots hash alike: id 3 and bid 5
        // give 3*31+5 = 98.
        return Long.hashCode(getId()) * 31 + Long.hashCode(getBid());
    }

    @Override
    public String toString() {
        return "AttItemSpec{id=" + getId() + ", bid=" + getBid() + ", number=" + getNumber() + '}';
    }
}
