/*
 * Why a quota detail was vested before its period ended: carried to another business area,
 * settled, or vested on departure.
 */
package kd.wtc.wtes.business.quota.model;

public enum VestTypeEnum {
    BUSINESS_AREA("1"),
    SETTLEMENT("2"),
    DEPART("3");

    private final String code;

    VestTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
