/*
 * Gathers what is needed to calculate one quota type: the generation, use, overdraw and carry-down
 * settings, each with its own qualification, plus the conversions applied when quota enters or
 * leaves. Those eight settings and qualifications are held as TimeSeqAvailableBo wrappers over
 * time-sequenced versions. The quota type and the two conversion objects are held as plain single
 * values. Every setter returns this, so a rule can be assembled in one chained expression, in any
 * order and without checks.
 */
package kd.wtc.wtes.business.model.rlqt;

import java.io.Serializable;

import kd.wtc.wtbs.business.IEntity;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;

public class QTCalRule implements IEntity, Serializable {

    private static final long serialVersionUID = 905415416373981807L;

    /**
     * 额度类型
     */
    private QTType qtType;
    /**
     * 生成配置
     */
    private TimeSeqAvailableBo<QTGenConfig> genConfig;
    /**
     * 专属生成资质
     */
    private TimeSeqAvailableBo<QTQualification> genQualification;
    /**
     * 使用配置
     */
    private TimeSeqAvailableBo<QTUseConfig> useConfig;
    /**
     * 专属使用资质
     */
    private TimeSeqAvailableBo<QTQualification> useQualification;
    /**
     * 专属过抵配置
     */
    private TimeSeqAvailableBo<QTOverDraw> overDraw;
    /**
     * 专属过抵资质
     */
    private TimeSeqAvailableBo<QTQualification> overQualification;
    /**
     * 专属结转配置
     */
    private TimeSeqAvailableBo<QTCarryDown> carryDown;
    /**
     * 专属结转资质
     */
    private TimeSeqAvailableBo<QTQualification> carryQualification;
    /**
     * 进入冲抵
     */
    private QTInConvert inConversion;
    /**
     * 转出冲抵
     */
    private QTTurnOverConvert turnOverConversion;

    public QTType getQtType() {
        return qtType;
    }

    /**
     * Each setter stores its argument as given, null included, and returns this for chaining.
     */
    public QTCalRule setQtType(QTType qtType) {
        this.qtType = qtType;
        return this;
    }

    /**
     * Qualification paired with carryDown. The other qualification getters pair the same way:
     * genQualification with genConfig, useQualification with useConfig and overQualification with
     * overDraw.
     */
    public TimeSeqAvailableBo<QTQualification> getCarryQualification() {
        return carryQualification;
    }

    public QTCalRule setCarryQualification(TimeSeqAvailableBo<QTQualification> carryQualification) {
        this.carryQualification = carryQualification;
        return this;
    }

    /**
     * Generation settings for this quota type, one version per time span. QTGenConfig carries the
     * generation rows.
     */
    public TimeSeqAvailableBo<QTGenConfig> getGenConfig() {
        return genConfig;
    }

    public QTCalRule setGenConfig(TimeSeqAvailableBo<QTGenConfig> genConfig) {
        this.genConfig = genConfig;
        return this;
    }

    public TimeSeqAvailableBo<QTQualification> getGenQualification() {
        return genQualification;
    }

    public QTCalRule setGenQualification(TimeSeqAvailableBo<QTQualification> genQualification) {
        this.genQualification = genQualification;
        return this;
    }

    public TimeSeqAvailableBo<QTUseConfig> getUseConfig() {
        return useConfig;
    }

    public QTCalRule setUseConfig(TimeSeqAvailableBo<QTUseConfig> useConfig) {
        this.useConfig = useConfig;
        return this;
    }

    public TimeSeqAvailableBo<QTQualification> getUseQualification() {
        return useQualification;
    }

    public QTCalRule setUseQualification(TimeSeqAvailableBo<QTQualification> useQualification) {
        this.useQualification = useQualification;
        return this;
    }

    /**
     * Overdraw settings. Like the other time-sequenced parts, this may be null if it was never
     * set.
     */
    public TimeSeqAvailableBo<QTOverDraw> getOverDraw() {
        return overDraw;
    }

    public QTCalRule setOverDraw(TimeSeqAvailableBo<QTOverDraw> overDraw) {
        this.overDraw = overDraw;
        return this;
    }

    public TimeSeqAvailableBo<QTQualification> getOverQualification() {
        return overQualification;
    }

    public QTCalRule setOverQualification(TimeSeqAvailableBo<QTQualification> overQualification) {
        this.overQualification = overQualification;
        return this;
    }

    public TimeSeqAvailableBo<QTCarryDown> getCarryDown() {
        return carryDown;
    }

    public QTCalRule setCarryDown(TimeSeqAvailableBo<QTCarryDown> carryDown) {
        this.carryDown = carryDown;
        return this;
    }

    /**
     * Conversion applied when quota comes in. It is held as a single object, not a time-sequenced
     * one.
     */
    public QTInConvert getInConversion() {
        return inConversion;
    }

    public QTCalRule setInConversion(QTInConvert inConversion) {
        this.inConversion = inConversion;
        return this;
    }

    /**
     * Counterpart of inConversion for quota turned out, likewise held as a single object.
     */
    public QTTurnOverConvert getTurnOverConversion() {
        return turnOverConversion;
    }

    public QTCalRule setTurnOverConversion(QTTurnOverConvert turnOverConversion) {
        this.turnOverConversion = turnOverConversion;
        return this;
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public String getNumber() {
        return null;
    }

}
