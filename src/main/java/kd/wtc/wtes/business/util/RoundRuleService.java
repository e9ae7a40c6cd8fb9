/*
 * Rounds an item value to a whole multiple of the rule's step; an hour or minute step is first
 * turned into seconds so it matches a value held in seconds.
 */
package kd.wtc.wtes.business.util;

import java.math.BigDecimal;

import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.model.evaluation.RoundWrapper;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.common.constants.TimeConstants;

/**
 * 舍入规则: 按规则的步长和舍入方式舍入项目值
 */
public final class RoundRuleService {

    private RoundRuleService() {
    }

    /**
     * 把值舍入为步长的整数倍. 项目单位为小时或分钟时值按秒数处理, 步长换算成秒;
     * 其他单位(天)时值与步长同单位
     */
    public static BigDecimal roundValue(RoundWrapper roundWrapper, BigDecimal value, AttItemSpec attItemSpec, ShiftSpec shiftSpec) {
        // A null value, or a missing, zero or negative step, returns the value as is, so the
        // division below never sees a zero step.
        if (value == null || roundWrapper.getStep() == null || roundWrapper.getStep().signum() <= 0) {
            return value;
        }
        BigDecimal step = roundWrapper.getStep();
        AttitemUnitEnum unit = attItemSpec == null ? null : AttitemUnitEnum.of(attItemSpec.getUnit());
        if (unit == AttitemUnitEnum.HOUR) {
            step = step.multiply(TimeConstants.SECOND_OF_ONE_HOUR_DECIMAL);
        } else if (unit == AttitemUnitEnum.MINUTE) {
            step = step.multiply(TimeConstants.SECOND_OF_ONE_MINUTE_DECIMAL);
        }
        // Dividing to scale 0 with the rule's mode counts whole steps: a step of 0.5 hour becomes
        // 1800 s, and with HALF_UP 4000 s is 2.22 steps, so 2 steps, giving 3600.
        return value.divide(step, 0, roundWrapper.getRoundingMode()).multiply(step);
    }
}
