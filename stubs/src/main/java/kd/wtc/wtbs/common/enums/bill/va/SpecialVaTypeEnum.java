/* Stand-in for the sibling module's special leave types (can't be had): the type code stored on a leave bill entry (specialvatype). */
package kd.wtc.wtbs.common.enums.bill.va;

public enum SpecialVaTypeEnum {
    LACTATION_TYPE("A");

    public final String vaType;

    SpecialVaTypeEnum(String vaType) {
        this.vaType = vaType;
    }
}
