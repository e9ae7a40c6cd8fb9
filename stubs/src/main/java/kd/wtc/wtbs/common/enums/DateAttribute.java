/* Stand-in for the sibling module's date attribute of a roster day (can't be had): workday, off day or holiday, with the code stored on the roster. */
package kd.wtc.wtbs.common.enums;

public enum DateAttribute {
    WORKDAY("1"),
    OFFDAY("2"),
    HOLIDAY("3");

    private final String code;

    DateAttribute(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static DateAttribute of(String code) {
        for (DateAttribute value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
