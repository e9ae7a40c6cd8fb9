/* Stand-in for the sibling module's leave-time conversion result (can't be had): a leave length in seconds, hours and days. */
package kd.wtc.wtbs.common.model.bill;

import java.math.BigDecimal;

public class BillApplyTimeResult {

    private final BigDecimal valSecond;
    private final BigDecimal valHour;
    private final BigDecimal valDay;

    public BillApplyTimeResult(BigDecimal valSecond, BigDecimal valHour, BigDecimal valDay) {
        this.valSecond = valSecond;
        this.valHour = valHour;
        this.valDay = valDay;
    }

    public BigDecimal getValSecond() {
        return valSecond;
    }

    public BigDecimal getValHour() {
        return valHour;
    }

    public BigDecimal getValDay() {
        return valDay;
    }
}
