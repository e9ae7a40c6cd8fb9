/* Stand-in for the sibling module's time-range start/end method of a leave entry (can't be had): value stored in entrystartmethod/entryendmethod (0 first half, 1 second half, 2 whole day, 3 own times). */
package kd.wtc.wtbs.common.enums.wtctimerange;

public enum WtcTimeRangeBtnTypeEnum {
    CUSTOM("3"),
    HALF_UP("0"),
    HALF_DOWN("1");

    public final String value;

    WtcTimeRangeBtnTypeEnum(String value) {
        this.value = value;
    }
}
