/*
 * Exposes an internal ShiftMiddleRule through the SDK ShiftMiddleRuleExt interface, forwarding
 * each getter to the wrapped rule. Only the reference date is converted, and its enum is returned
 * as a code string. The middle point and the all-day and half-day figures pass through unchanged.
 */
package kd.wtc.wtes.business.ext.model.roster;

import java.math.BigDecimal;

import kd.sdk.wtc.wtes.business.tie.model.roster.ShiftMiddleRuleExt;
import kd.wtc.wtbs.common.model.evaluation.ShiftMiddleRule;

public class ShiftMiddleRuleExtImpl implements ShiftMiddleRuleExt {

    private ShiftMiddleRule shiftMiddleRule;

    public ShiftMiddleRuleExtImpl(ShiftMiddleRule shiftMiddleRule) {
        this.shiftMiddleRule = shiftMiddleRule;
    }

    @Override
    public String getMiddleRefDate() {
        return shiftMiddleRule.getMiddleRefDate().code;
    }

    @Override
    public int getMiddlePoint() {
        return shiftMiddleRule.getMiddlepoint();
    }

    @Override
    public BigDecimal getAllDay() {
        return shiftMiddleRule.getAllday();
    }

    @Override
    public BigDecimal getAllDayHour() {
        return shiftMiddleRule.getAlldayhour();
    }

    @Override
    public BigDecimal getHalfDay() {
        return shiftMiddleRule.getHalfday();
    }

    @Override
    public BigDecimal getHalfDayHour() {
        return shiftMiddleRule.getHalfdayhour();
    }
}
