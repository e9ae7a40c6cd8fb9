/*
 * Pairs each preset account stage type id with the phase code used for it. from finds a constant
 * by its id, and phaseCodeOf turns any id into a code, falling back to the id's text.
 */
package kd.wtc.wtes.common.enums;

import kd.wtc.wtbs.common.predata.wtp.PreDataAccountStageType;

/**
 * 核算阶段类型: 预置阶段类型id 与 阶段编码
 */
public enum AccountStageTypeEnum {
    RA_1020_S(PreDataAccountStageType.PD_1020_S, "1020_S"),
    VA_1030_S(PreDataAccountStageType.PD_1030_S, "1030_S"),
    OT_1040_S(PreDataAccountStageType.PD_1040_S, "1040_S"),
    TL_1050_S(PreDataAccountStageType.PD_1050_S, "1050_S"),
    AT_1060_S(PreDataAccountStageType.PD_1060_S, "1060_S"),
    ID_1080_S(PreDataAccountStageType.PD_1080_S, "1080_S"),
    /** 考勤期间汇总阶段: 日计算结束后由期间汇总回调执行, 日计算链不执行 */
    PE_1120_S(PreDataAccountStageType.PD_1120_S, "PHASE_PRRIOD_SUM"),
    SU_1130_S(PreDataAccountStageType.PD_1130_S, "1130_S");

    private final Long id;
    private final String phaseCode;

    AccountStageTypeEnum(Long id, String phaseCode) {
        this.id = id;
        this.phaseCode = phaseCode;
    }

    public Long getId() {
        return id;
    }

    public String getPhaseCode() {
        return phaseCode;
    }

    /**
     * 按阶段类型id查找, 未预置的id返回null
     */
    public static AccountStageTypeEnum from(Long id) {
        if (id == null) {
            return null;
        }
        for (AccountStageTypeEnum value : values()) {
            // equals compares the boxed ids by value, so an id built elsewhere still matches.
            if (id.equals(value.id)) {
                return value;
            }
        }
        return null;
    }

    /**
     * 阶段编码: 预置阶段取枚举编码, 其他阶段取类型id本身
     */
    public static String phaseCodeOf(Long id) {
        AccountStageTypeEnum value = from(id);
        // Ids outside the enum keep their number as the code, so 99 gives "99"; a null id gives
        // "null" through String.valueOf.
        return value != null ? value.phaseCode : String.valueOf(id);
    }
}
