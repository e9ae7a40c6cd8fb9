/*
 * Kind of value a quota attendance item holds; code is the value stored in the type field of
 * wtte_quotadetail.
 */
package kd.wtc.wtes.business.quota.model;

public enum QuotaAttItemType {
    STANDARD("01"),
    DURATION_ENJOYMENT("02"),
    OVERDRAW_STANDARD("03"),
    EXCEEDING("04"),
    QUIT_CODE("05"),
    AVAILABLE("06"),
    FREEZE("07"),
    USING("08"),
    OVERDRAW_AVAILABLE("09"),
    OVERDRAWN("10"),
    CARRYDOWN_DURATION("11"),
    CARRYDOWN_EXPIRE("12"),
    QUIT_DEPART("13"),
    INVALID_VALUE_ITEM("14"),
    QUIT_SETTLEMENT("15");

    public final String code;

    QuotaAttItemType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
