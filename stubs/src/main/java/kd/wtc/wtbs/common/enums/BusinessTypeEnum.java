/* Stand-in for the sibling module's business type of a quota request (can't be had): code sent with the request. */
package kd.wtc.wtbs.common.enums;

public enum BusinessTypeEnum {
    VACATION("VA");

    private final String code;

    BusinessTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
