/* Stand-in for the sibling module's time-range start/end method of a leave entry (can't be had): value stored in entrystartmethod/entryendmethod. */
package kd.wtc.wtbs.common.enums.wtctimerange;

public enum WtcTimeRangeBtnTypeEnum {
    CUSTOM("custom"),
    HALF_UP("halfup"),
    HALF_DOWN("halfdown");

    public final String value;

    WtcTimeRangeBtnTypeEnum(String value) {
        this.value = value;
    }
}
