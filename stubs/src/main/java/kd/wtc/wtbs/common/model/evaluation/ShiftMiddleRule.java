/* Stand-in for the sibling module's shift half-day rule (can't be had): midpoint (day reference and second of day) and the whole/half day lengths in days and hours. */
package kd.wtc.wtbs.common.model.evaluation;

import java.math.BigDecimal;

import kd.wtc.wtbs.common.model.shift.RefDateType;

public class ShiftMiddleRule {

    private final RefDateType middleRefDate;
    private final int middlepoint;
    private final BigDecimal allday;
    private final BigDecimal alldayhour;
    private final BigDecimal halfday;
    private final BigDecimal halfdayhour;

    public ShiftMiddleRule(RefDateType middleRefDate, int middlepoint, BigDecimal allday, BigDecimal alldayhour,
                           BigDecimal halfday, BigDecimal halfdayhour) {
        this.middleRefDate = middleRefDate;
        this.middlepoint = middlepoint;
        this.allday = allday;
        this.alldayhour = alldayhour;
        this.halfday = halfday;
        this.halfdayhour = halfdayhour;
    }

    public RefDateType getMiddleRefDate() {
        return middleRefDate;
    }

    public int getMiddlepoint() {
        return middlepoint;
    }

    public BigDecimal getAllday() {
        return allday;
    }

    public BigDecimal getAlldayhour() {
        return alldayhour;
    }

    public BigDecimal getHalfday() {
        return halfday;
    }

    public BigDecimal getHalfdayhour() {
        return halfdayhour;
    }
}
