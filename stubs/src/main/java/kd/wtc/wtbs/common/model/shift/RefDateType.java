/* Stand-in for the sibling module's reference-day of a shift time point (can't be had): previous, same or next day, with the code stored on the shift. */
package kd.wtc.wtbs.common.model.shift;

public enum RefDateType {
    PREDAY("-1"),
    THEDAY("0"),
    NEXTDAY("1");

    public final String code;

    RefDateType(String code) {
        this.code = code;
    }

    public static RefDateType of(String code) {
        for (RefDateType value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
