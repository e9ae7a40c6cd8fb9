/*
 * Work, break and overtime segment types keyed by a one-character code.
 */
package kd.wtc.wtes.business.model.shift;

/**
 * 班段类型：工作、休息、加班
 */
public enum OutWorkType {
    WORK("0"),
    BREAK("1"),
    OT("2");

    public final String code;

    OutWorkType(String code) {
        this.code = code;
    }

    /**
     * An unknown or null code falls back to WORK rather than failing.
     */
    public static OutWorkType of(String code) {
        for (OutWorkType type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return WORK;
    }
}
