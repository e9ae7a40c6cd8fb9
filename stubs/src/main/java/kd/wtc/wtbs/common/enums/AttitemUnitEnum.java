/* Stand-in for the sibling module's attendance item unit (can't be had): unit code as stored on the attendance item. */
package kd.wtc.wtbs.common.enums;

public enum AttitemUnitEnum {
    DAY("day"),
    HOUR("hour"),
    MINUTE("minute");

    private final String unit;

    AttitemUnitEnum(String unit) {
        this.unit = unit;
    }

    public String getUnit() {
        return unit;
    }

    /** Unknown or missing codes give null. */
    public static AttitemUnitEnum of(String unit) {
        for (AttitemUnitEnum value : values()) {
            if (value.unit.equals(unit)) {
                return value;
            }
        }
        return null;
    }
}
