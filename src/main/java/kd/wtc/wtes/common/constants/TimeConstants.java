/*
 * Seconds per minute, hour and day as ints, with BigDecimal forms for the minute and the hour.
 */
package kd.wtc.wtes.common.constants;

import java.math.BigDecimal;

/**
 * 时间换算常量
 */
public final class TimeConstants {
    public static final int SECOND_OF_ONE_MINUTE = 60;
    public static final int SECOND_OF_ONE_HOUR = 3600;
    public static final int SECOND_OF_ONE_DAY = 86400;
    /**
     * RoundRuleService multiplies round steps by these BigDecimal forms.
     */
    public static final BigDecimal SECOND_OF_ONE_MINUTE_DECIMAL = BigDecimal.valueOf(SECOND_OF_ONE_MINUTE);
    public static final BigDecimal SECOND_OF_ONE_HOUR_DECIMAL = BigDecimal.valueOf(SECOND_OF_ONE_HOUR);

    private TimeConstants() {
    }
}
