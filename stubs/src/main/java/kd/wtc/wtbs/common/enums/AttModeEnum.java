/* Stand-in for the sibling module's attendance mode (can't be had): mode code as stored on the attendance file. */
package kd.wtc.wtbs.common.enums;

public enum AttModeEnum {
    CARD("card"),
    NO_CARD("nocard");

    private final String code;

    AttModeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static AttModeEnum of(String code) {
        for (AttModeEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
