/*
 * Maps each kind of quota detail entry to a fixed code string. Declaration order does not follow
 * code order: MANUAL_GIVE is DT-002 yet sits after DT-003, so ordinals must not stand in for
 * codes.
 */
package kd.wtc.wtes.business.quota.model;

import kd.bos.exception.KDBizException;

/**
 * 假期流水类型
 */
public enum QuotaDetailType {
    CUR_PERIOD_GEN("DT-000"),
    PRE_PERIOD_CARRY_DOWN("DT-001"),
    PRE_OVERDRAFT("DT-003"),
    MANUAL_GIVE("DT-002"),
    BO_SETTLEMENT("DT-005"),
    BO_PERIOD_CARRY_DOWN("DT-006");
    public final String code;

    QuotaDetailType(String code) {
        this.code = code;
    }

    /**
     * Searches values() linearly. A null or unknown code matches nothing, so a KDBizException
     * naming that code is thrown.
     */
    public static QuotaDetailType of(String code) {
        for (QuotaDetailType value : QuotaDetailType.values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        throw new KDBizException("Argument:code can not be " + code);
    }

    public String getCode() {
        return code;
    }
}
