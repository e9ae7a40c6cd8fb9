/*
 * One time-sequenced version of a quota rule's carry-down settings: what happens to a balance at
 * the end of its period (carry-down method and the items it goes to), how much is carried (fixed
 * value or percentage), the use start/end of the carried amount with their delays, its vest day,
 * and the settings for people who leave.
 */
package kd.wtc.wtes.business.model.rlqt;

import java.math.BigDecimal;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTCarryDownTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTDateConfigTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTFloatUnitEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTOverDrawTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTVestDayEnum;

/**
 * Built with only its time-sequence info, with every carry-down setting applied afterwards through
 * setters. Until set, enum, Boolean, BigDecimal and object fields read null, and long and int
 * fields read 0.
 */
public class QTCarryDown extends AbstractTimeSeqVersion {

    private static final long serialVersionUID = 1L;

    /** 结转方式 */
    private QTCarryDownTypeEnum carryDownMethod;
    /** 结转后余下部分的过期项目 */
    private long carryDownAttItem;
    /** 作废方式下的过期项目 */
    private long passDurationAttItem;
    /** 结转时长项目 */
    private long cdDuration;
    /** 结算项目 */
    private long slmentAttItem;
    /** 结转额度取值方式 */
    private QTOverDrawTypeEnum carryType;
    /** 固定结转值 */
    private BigDecimal fixValue;
    /** 结转比例 */
    private BigDecimal percentValue;
    /** 使用开始日期取值 */
    private QTDateConfigTypeEnum carryStartDate;
    /** 使用结束日期取值 */
    private QTDateConfigTypeEnum carryEndDate;
    /** 使用开始日期是否顺延 */
    private Boolean startDelay;
    /**
     * The unit of the start-date delay, NATURAL_DAY or MONTH, read with the count in sDelay. For
     * example, MONTH and 2 give a two-month shift.
     */
    private QTFloatUnitEnum startFloatUnit;
    private int sDelay;
    /** 使用结束日期是否顺延 */
    private Boolean endDelay;
    /**
     * The unit of the end-date delay, paired with eDelay the same way startFloatUnit pairs with
     * sDelay.
     */
    private QTFloatUnitEnum endFloatUnit;
    private int eDelay;
    /** 归属日期 */
    private QTVestDayEnum vestDay;
    /** 归属日期是否顺延 */
    private Boolean vDDelay;
    /**
     * The unit of the vest-day delay, paired with the count in vestDayDelay and going with the
     * vDDelay flag.
     */
    private QTFloatUnitEnum vestDayFloatUnit;
    private int vestDayDelay;
    /** 离职结转 */
    private QTDepartCarryDown departCarryDown;

    public QTCarryDown(TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
    }

    /**
     * Null until setCarryDownMethod runs, so a switch on the result throws NullPointerException.
     */
    public QTCarryDownTypeEnum getCarryDownMethod() {
        return carryDownMethod;
    }

    public void setCarryDownMethod(QTCarryDownTypeEnum carryDownMethod) {
        this.carryDownMethod = carryDownMethod;
    }

    /**
     * Item ids are primitive longs, so an item never set reads 0 and cannot be told apart from an
     * id of 0. The same holds for the other three item getters below.
     */
    public long getCarryDownAttItem() {
        return carryDownAttItem;
    }

    public void setCarryDownAttItem(long carryDownAttItem) {
        this.carryDownAttItem = carryDownAttItem;
    }

    public long getPassDurationAttItem() {
        return passDurationAttItem;
    }

    public void setPassDurationAttItem(long passDurationAttItem) {
        this.passDurationAttItem = passDurationAttItem;
    }

    public long getCdDuration() {
        return cdDuration;
    }

    public void setCdDuration(long cdDuration) {
        this.cdDuration = cdDuration;
    }

    public long getSlmentAttItem() {
        return slmentAttItem;
    }

    public void setSlmentAttItem(long slmentAttItem) {
        this.slmentAttItem = slmentAttItem;
    }

    public QTOverDrawTypeEnum getCarryType() {
        return carryType;
    }

    public void setCarryType(QTOverDrawTypeEnum carryType) {
        this.carryType = carryType;
    }

    /**
     * The fixed carried amount. percentValue holds the percentage alternative, and carryType
     * (OVER_FIX or OVER_PERCENT) records which kind the rule uses.
     */
    public BigDecimal getFixValue() {
        return fixValue;
    }

    public void setFixValue(BigDecimal fixValue) {
        this.fixValue = fixValue;
    }

    public BigDecimal getPercentValue() {
        return percentValue;
    }

    public void setPercentValue(BigDecimal percentValue) {
        this.percentValue = percentValue;
    }

    /**
     * Returns the period boundary, QT_DATE_START or QT_DATE_END, for the use start.
     * getCarryEndDate does the same for the use end.
     */
    public QTDateConfigTypeEnum getCarryStartDate() {
        return carryStartDate;
    }

    public void setCarryStartDate(QTDateConfigTypeEnum carryStartDate) {
        this.carryStartDate = carryStartDate;
    }

    public QTDateConfigTypeEnum getCarryEndDate() {
        return carryEndDate;
    }

    public void setCarryEndDate(QTDateConfigTypeEnum carryEndDate) {
        this.carryEndDate = carryEndDate;
    }

    /**
     * This is a boxed Boolean, as are getEndDelay and getVDDelay, so it can be null. Unboxing it
     * directly in a condition throws NullPointerException, so compare it with Boolean.TRUE.equals.
     */
    public Boolean getStartDelay() {
        return startDelay;
    }

    public void setStartDelay(Boolean startDelay) {
        this.startDelay = startDelay;
    }

    public QTFloatUnitEnum getStartFloatUnit() {
        return startFloatUnit;
    }

    public void setStartFloatUnit(QTFloatUnitEnum startFloatUnit) {
        this.startFloatUnit = startFloatUnit;
    }

    /**
     * The accessor pair keeps the field's spelling (getsDelay/setsDelay), as geteDelay/seteDelay
     * do for eDelay, and callers use these exact names.
     */
    public int getsDelay() {
        return sDelay;
    }

    public void setsDelay(int sDelay) {
        this.sDelay = sDelay;
    }

    public Boolean getEndDelay() {
        return endDelay;
    }

    public void setEndDelay(Boolean endDelay) {
        this.endDelay = endDelay;
    }

    public QTFloatUnitEnum getEndFloatUnit() {
        return endFloatUnit;
    }

    public void setEndFloatUnit(QTFloatUnitEnum endFloatUnit) {
        this.endFloatUnit = endFloatUnit;
    }

    public int geteDelay() {
        return eDelay;
    }

    public void seteDelay(int eDelay) {
        this.eDelay = eDelay;
    }

    public QTVestDayEnum getVestDay() {
        return vestDay;
    }

    public void setVestDay(QTVestDayEnum vestDay) {
        this.vestDay = vestDay;
    }

    public Boolean getVDDelay() {
        return vDDelay;
    }

    public void setVDDelay(Boolean vDDelay) {
        this.vDDelay = vDDelay;
    }

    public QTFloatUnitEnum getVestDayFloatUnit() {
        return vestDayFloatUnit;
    }

    public void setVestDayFloatUnit(QTFloatUnitEnum vestDayFloatUnit) {
        this.vestDayFloatUnit = vestDayFloatUnit;
    }

    /**
     * The count of vest-day delay units, 0 until set.
     */
    public int getVestDayDelay() {
        return vestDayDelay;
    }

    public void setVestDayDelay(int vestDayDelay) {
        this.vestDayDelay = vestDayDelay;
    }

    /**
     * Returns the stored QTDepartCarryDown itself, so changes made through its setters show in
     * this rule. It is null until setDepartCarryDown runs.
     */
    public QTDepartCarryDown getDepartCarryDown() {
        return departCarryDown;
    }

    public void setDepartCarryDown(QTDepartCarryDown departCarryDown) {
        this.departCarryDown = departCarryDown;
    }
}
