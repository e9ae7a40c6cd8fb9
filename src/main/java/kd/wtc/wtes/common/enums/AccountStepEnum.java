/*
 * Maps preset account step ids to step codes, with UNKNOWN as the fallback for any id not listed.
 */
package kd.wtc.wtes.common.enums;

import kd.wtc.wtbs.common.predata.wtp.PreDataAccountSteps;

/**
 * 预置核算步骤: 步骤id 与 步骤编码
 */
public enum AccountStepEnum {
    LE_1010_S(PreDataAccountSteps.PD_LE_1010_S, "LE_1010_S"),
    /**
     * UNKNOWN carries id -1, so from(-1L) also returns it, and from never returns null.
     */
    UNKNOWN(-1L, "UNKNOWN");

    private final Long id;
    private final String code;

    AccountStepEnum(Long id, String code) {
        this.id = id;
        this.code = code;
    }

    public Long getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    /**
     * 按步骤id查找, 未预置的id返回UNKNOWN
     */
    public static AccountStepEnum from(Long id) {
        if (id != null) {
            for (AccountStepEnum value : values()) {
                if (id.equals(value.id)) {
                    return value;
                }
            }
        }
        return UNKNOWN;
    }
}
