/* Stand-in for the sibling module's preset overtime/leave/travel attendance items (can't be had): each constant carries the bid of its preset attendance item. */
package kd.wtc.wtbs.common.enums.overwork;

public enum OverworkAttendanceEnum {
    OT_INVALID(2001L),
    OT_WORKHOLIDATTID(2002L),
    OT_HOILDWORKATTID(2003L),
    OT_WORKRESTATTID(2004L),
    OT_RESTWORKATTID(2005L),
    TL_INVALID(2006L),
    VA_ROUNDED_DIFF(2007L);

    private final Long bid;

    OverworkAttendanceEnum(Long bid) {
        this.bid = bid;
    }

    public Long getBid() {
        return bid;
    }
}
