/*
 * Punch-card marks for a segment, each with a public code such as "2" for LACK.
 */
package kd.wtc.wtes.business.model.rlra;

/**
 * 时间段的打卡标记
 */
public enum PunchCardTagEnum {
    /** 有正常打卡 */
    NORMAL("1"),
    /** 缺卡 */
    LACK("2");

    public final String code;

    PunchCardTagEnum(String code) {
        this.code = code;
    }
}
