/*
 * Business status of a quota detail: effective ("1") or no longer effective ("0").
 */
package kd.wtc.wtes.business.quota.model;

public enum QuotaAttItemStatus {
    EFFECT("1"),
    LOSE_EFFECT("0");

    private final String code;

    QuotaAttItemStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * An unknown or null code counts as effective.
     */
    public static QuotaAttItemStatus of(String code) {
        return LOSE_EFFECT.code.equals(code) ? LOSE_EFFECT : EFFECT;
    }
}
