/*
 * Holds one time-sequenced version of a quota type's generation settings: the date sets, the
 * cross-organization flags and conversion logic, the list of generation rows and an index of those
 * rows by detail id. The version's time range comes from the TimeSeqInfo given to the constructor
 * and passed on to AbstractTimeSeqVersion. The row list and the index are filled independently.
 * Callers that look rows up by detail id must first register them with putQtGenCfEntryByDetail.
 */
package kd.wtc.wtes.business.model.rlqt;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.business.timeseq.TimeSeqVersion;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTConverTimeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTConvertEnum;

public class QTGenConfig extends AbstractTimeSeqVersion implements TimeSeqVersion, Serializable {

    private static final long serialVersionUID = -2484493739887508019L;

    /**
     * 额度类型
     */
    private QTType qtType;
    /**
     * 权益日期集
     */
    private long cycSet;
    /**
     * 专属日期集
     */
    private  long cycDateSet;
    /**
     * 跨组织使用
     */
    private Boolean transferOrg;
    /**
     * 转换逻辑
     */
    private QTConvertEnum convertByOrg;
    /**
     * 生成时适用
     */
    private Boolean genCondition;
    /**
     * 发生时适用
     */
    private QTConverTimeEnum converTime;
    /**
     * 转换逻辑
     */
    private QTConvertEnum convertByCondition;

    private  String  crossMangOrg;

    /**
     * 生成配置行
     */
    private List<QTGenConfigEntry> qtGenConfigEntries;

    /**
     * A ConcurrentHashMap, so puts and gets may run concurrently. It throws NullPointerException
     * on a null key or value.
     */
    private Map<Long, QTGenConfigEntry> qtGenCfEntryByDetail = new ConcurrentHashMap<>();

    public QTGenConfig(TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
    }

    public QTType getQtType() {
        return qtType;
    }

    public void setQtType(QTType qtType) {
        this.qtType = qtType;
    }

    /**
     * Primitive long, so an unset date set reads as 0 rather than null; the same holds for
     * cycDateSet.
     */
    public long getCycSet() {
        return cycSet;
    }

    public void setCycSet(long cycSet) {
        this.cycSet = cycSet;
    }

    public long getCycDateSet() {
        return cycDateSet;
    }

    public void setCycDateSet(long cycDateSet) {
        this.cycDateSet = cycDateSet;
    }

    /**
     * Boxed Boolean, so an unset flag reads as null and unboxing it throws NullPointerException;
     * genCondition behaves the same.
     */
    public Boolean getTransferOrg() {
        return transferOrg;
    }

    public void setTransferOrg(Boolean transferOrg) {
        this.transferOrg = transferOrg;
    }

    public QTConvertEnum getConvertByOrg() {
        return convertByOrg;
    }

    public void setConvertByOrg(QTConvertEnum convertByOrg) {
        this.convertByOrg = convertByOrg;
    }

    public Boolean getGenCondition() {
        return genCondition;
    }

    public void setGenCondition(Boolean genCondition) {
        this.genCondition = genCondition;
    }

    public QTConvertEnum getConvertByCondition() {
        return convertByCondition;
    }

    public void setConvertByCondition(QTConvertEnum convertByCondition) {
        this.convertByCondition = convertByCondition;
    }

    public List<QTGenConfigEntry> getQtGenConfigEntries() {
        return qtGenConfigEntries;
    }

    /**
     * Replaces the row list only; the detail-id index is not rebuilt from it.
     */
    public void setQtGenConfigEntries(List<QTGenConfigEntry> qtGenConfigEntries) {
        this.qtGenConfigEntries = qtGenConfigEntries;
    }

    /**
     * Returns null when no row was registered for detailId. A null detailId throws
     * NullPointerException.
     */
    public QTGenConfigEntry getQtGenCfEntryByDetail(Long detailId){
        return this.qtGenCfEntryByDetail.get(detailId);
    }

    /**
     * A second put for the same detailId replaces the earlier row.
     */
    public void putQtGenCfEntryByDetail(Long detailId, QTGenConfigEntry qtGenConfigEntry){
        this.qtGenCfEntryByDetail.put(detailId, qtGenConfigEntry);
    }

    public String getCrossMangOrg() {
        return crossMangOrg;
    }

    public void setCrossMangOrg(String crossMangOrg) {
        this.crossMangOrg = crossMangOrg;
    }

    public QTConverTimeEnum getConverTime() {
        return converTime;
    }

    public void setConverTime(QTConverTimeEnum converTime) {
        this.converTime = converTime;
    }

}
