/*
 * One time-sequence version of a leave base setting, carrying the duration calculation type and
 * half-day type, which stay null until their setters run. The constructor's id and number are only
 * a fallback for getId and getNumber.
 */
package kd.wtc.wtes.business.model.rlva;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;

/**
 * 休假基础配置(wtp_vabaseset)的一个版本: 时长计算方式和半天计算方式
 */
public class VaBaseSetPackage extends AbstractTimeSeqVersion {
    private static final long serialVersionUID = 1L;

    private final long baseSetId;
    private final String baseSetNumber;
    /** 时长计算方式: A 按班次, B 按日历天 */
    private String timeCalcType;
    /** 半天计算方式: A 按班次中间点, B 标准工时折半, C 日历天折半 */
    private String halfDayType;

    public VaBaseSetPackage(long id, String number) {
        this.baseSetId = id;
        this.baseSetNumber = number;
    }

    @Override
    public long getId() {
        // Once time-sequence info is attached, the inherited version id wins over the base
        // setting's own id.
        return hasTimeSeqInfo() ? super.getId() : baseSetId;
    }

    @Override
    public String getNumber() {
        return hasTimeSeqInfo() ? super.getNumber() : baseSetNumber;
    }

    public String getTimeCalcType() {
        return timeCalcType;
    }

    public void setTimeCalcType(String timeCalcType) {
        this.timeCalcType = timeCalcType;
    }

    public String getHalfDayType() {
        return halfDayType;
    }

    public void setHalfDayType(String halfDayType) {
        this.halfDayType = halfDayType;
    }
}
