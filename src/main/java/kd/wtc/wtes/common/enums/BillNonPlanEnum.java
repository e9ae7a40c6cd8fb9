/*
 * Three ways of taking a bill's non-scheduled duration, each stored as a one-letter code.
 */
package kd.wtc.wtes.common.enums;

/**
 * 单据非排班时长的计算方式
 */
public enum BillNonPlanEnum {
    ALL_DAY("A"),
    HALF_DAY("B"),
    SELF_DURATION("C");

    private final String code;

    BillNonPlanEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
